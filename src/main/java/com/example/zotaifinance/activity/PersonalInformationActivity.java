/*
 * Shows the signed-in user's profile from shared preferences (name, phone, certification flag) and
 * lets them start certification, change the password, or choose a new avatar. The avatar flow goes
 * from the action sheet to onItemClick, which launches either the camera (request 1, writing to
 * tempFile) or the gallery (request 2). onActivityResult sends both results to startPhotoZoom
 * (request 3), whose cropped bitmap comes back in the result extras and is shown in iv_img.
 * onActivityResult also handles the certification result by result code 4, whatever the request
 * code.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.example.zotaifinance.R;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private ImageView iv_img;
    private RelativeLayout rl_attestation;
    private TextView tv_attestation;
    /**
     * Fixed file in the external storage root, used as the camera output and then as the crop
     * input; each capture overwrites it.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), "userImg.jpg");
    private TextView tv_nickname;
    /**
     * Request code for the camera, matched by case 1 in onActivityResult.
     */
    private final int CAMREA_RESQUSET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        initView();
    }

    @SuppressLint("WrongConstant")
    public void initView() {
        String phone = SharePrefUtil.get(PersonalInformationActivity.this, "phone", "").toString();
        String isCertRealName = SharePrefUtil.get(PersonalInformationActivity.this, "isCertRealName", "").toString();
        String Name = SharePrefUtil.get(PersonalInformationActivity.this, "Name", "").toString();
        findViewById(R.id.iv_my_information_back).setOnClickListener(this);
        findViewById(R.id.tv_change_pwd).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        TextView tv_surname = (TextView) findViewById(R.id.tv_surname);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_attestation = (TextView) findViewById(R.id.tv_attestation);
        rl_attestation = (RelativeLayout) findViewById(R.id.rl_attestation);
        rl_attestation.setOnClickListener(this);
        // With no stored name a placeholder image and prompt are shown; otherwise tv_surname shows
        // the first character, e.g. "Wang" gives "W".
        if (StringUtils.isEmpty(Name)) {
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.zhanwei));
            tv_nickname.setText("需要认证");
        } else {
            iv_img.setImageDrawable(getResources().getDrawable(R.drawable.img_p));
            tv_surname.setVisibility(View.VISIBLE);
            String ss = Name.substring(0, 1);
            tv_surname.setText(ss);
            tv_nickname.setText(Name);
        }
        tv_phone.setText(phone);
        // Only the exact string "1" counts as certified; the default "" shows uncertified.
        if (isCertRealName.equals("1")) {
            tv_attestation.setText("已认证");
        } else {
            tv_attestation.setText("未认证");
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_attestation:
                // Re-read at click time because certification may have finished since initView
                // ran.
                String isCertRealName = SharePrefUtil.get(PersonalInformationActivity.this, "isCertRealName", "").toString();
                if (isCertRealName.equals("1")) {
                    ToastUtils.showToast(PersonalInformationActivity.this, "已认证");
                } else {
                    // The result is recognised by result code 4 in onActivityResult, not by this
                    // request code.
                    startActivityForResult(new Intent(PersonalInformationActivity.this, CertificationActivity.class), 4);
                }
                break;
            case R.id.tv_change_pwd:
                JumpUtil.jumpTo(PersonalInformationActivity.this, ModifyPasswordActivity.class);
                overridePendingTransition(0, 0);
                break;
            case R.id.rl_nickname:
                ejetypopuwindow();
                break;

            case R.id.iv_my_information_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    private void ejetypopuwindow() {
        // Item indexes follow the array order: 0 is the camera, 1 the gallery, and both arrive in
        // onItemClick.
        new AlertView("上传头像", null, "取消", null, new String[]{"拍照", "从相册中选择"}, PersonalInformationActivity.this, AlertView.Style.ActionSheet, this).show();
    }

    /**
     * Returns true once compress has been called on an opened stream; compress's own result is not
     * checked, and a failed createNewFile is only logged.
     */
    public static boolean saveMyBitmap(File file, Bitmap mBitmap) {
        boolean isSuccess = false;
        FileOutputStream fOut = null;
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fOut = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (fOut != null) {
                fOut.flush();
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Same gallery intent as onItemClick position 1, with request code 2.
     */
    protected void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Asks a crop activity for a 1:1 crop at 300x300; "return-data" makes it return the bitmap
     * under the "data" extra, which case 3 reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before and apart from RESULT_OK, so a result code of 4 from any request marks
        // the user as certified and disables the row.
        if (resultCode == 4) {
            tv_attestation.setText("已认证");
            String Name = SharePrefUtil.get(PersonalInformationActivity.this, "Name", "").toString();
            tv_nickname.setText(Name);
            rl_attestation.setClickable(false);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera was given EXTRA_OUTPUT, so the image is in tempFile and the file
                    // URI is cropped instead of the result intent.
                    startPhotoZoom(Uri.fromFile(tempFile));
                    break;
                case 2:
                    startPhotoZoom(data.getData());
                    break;
                case 3:
                    if (data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        // The cropped bitmap is only displayed here, not saved or uploaded.
                        Bitmap photo = extras.getParcelable("data");
                        iv_img.setImageBitmap(photo);
                    }
                    break;
            }
        }
    }

    public String BitmapToBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);//参数100表示不压缩
        byte[] bts = bos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks; the JPEG is written at quality 40.
        String baseStr = Base64.encodeToString(bts, Base64.DEFAULT);
        return baseStr;
    }

    @Override
    public void onItemClick(Object o, int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The full-size photo goes to tempFile, which request 1 then passes to the crop
                // step.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, CAMREA_RESQUSET);
                break;
            case 1:
                Intent intents = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intents, 2);
                break;
        }
    }
}
