package com.example.zotaifinance.utils;

import android.content.Context;

import com.example.zotaifinance.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Names the bank of a card number from its first digits (its BIN), by the table that ships with
 * the app in res/raw/bank_bin.txt ("prefix bank-card-kind" a line).
 */
public class BankInfo {
    private static Map<String, String> table;

    /**
     * The "bank-card-kind" entry for the first six digits of a card, found by the longest prefix
     * the table holds; "" when the table knows none of them.
     */
    public static String getNameOfBank(Context context, long bin) {
        Map<String, String> banks = load(context);
        for (String prefix = String.valueOf(bin); prefix.length() >= 3; prefix = prefix.substring(0, prefix.length() - 1)) {
            String name = banks.get(prefix);
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    private static synchronized Map<String, String> load(Context context) {
        if (table == null) {
            Map<String, String> banks = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.bank_bin), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    int space = line.indexOf(' ');
                    if (line.isEmpty() || line.startsWith("#") || space < 0) {
                        continue;
                    }
                    banks.put(line.substring(0, space), line.substring(space + 1).trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            table = banks;
        }
        return table;
    }
}
