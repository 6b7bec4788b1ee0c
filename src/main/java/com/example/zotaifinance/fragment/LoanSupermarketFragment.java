/*
 * Holds two radio buttons that switch between QuickLoanFragment and NetWorkLoanFragment inside
 * R.id.fragment_container. Each child is created and added on its first selection and afterwards
 * only hidden or shown, so each keeps its state. The view is inflated once and kept in mView, and
 * the first child is selected when the view is first built.
 */
package com.example.zotaifinance.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.example.zotaifinance.R;

public class LoanSupermarketFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached root view; onCreateView returns it on later calls, so initView runs only once per
     * fragment instance.
     */
    private View mView;
    private RadioButton radio_btn_q,radio_btn_w;
    private QuickLoanFragment quickLoanFragment;
    private NetWorkLoanFragment netWorkLoanFragment;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mView==null){
            mView=inflater.inflate(R.layout.fragment_supermarket,container,false);
            initView();
        }
        return mView;
    }
    public void initView(){
        radio_btn_q= (RadioButton) mView.findViewById(R.id.radio_btn_q);
        radio_btn_w= (RadioButton) mView.findViewById(R.id.radio_btn_w);
        radio_btn_q.setOnClickListener(this);
        radio_btn_w.setOnClickListener(this);
        // Shows QuickLoanFragment as soon as the buttons are wired up.
        select(0);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.radio_btn_q:
                select(0);
                break;
            case R.id.radio_btn_w:
                select(1);
                break;
        }
    }
    /**
     * Uses getFragmentManager, the manager that holds this fragment. For example, select(0) first
     * adds QuickLoanFragment, select(1) then hides it and adds NetWorkLoanFragment, and a later
     * select(0) hides both and shows QuickLoanFragment.
     */
    private void select(int index){
        FragmentManager fm= getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        // Hiding every child that exists first means only the chosen one is visible after the
        // commit. Any other index just hides both.
        hidtFragment(ft);
        switch (index){
            case 0:
                // A null field means the child was never added, so it is created and added rather
                // than shown.
                if(quickLoanFragment==null){
                    quickLoanFragment=new QuickLoanFragment();
                    ft.add(R.id.fragment_container,quickLoanFragment);
                }else{
                    ft.show(quickLoanFragment);
                }
                break;
            case 1:
                if(netWorkLoanFragment==null){
                    netWorkLoanFragment=new NetWorkLoanFragment();
                    ft.add(R.id.fragment_container, netWorkLoanFragment);
                }else {
                    ft.show(netWorkLoanFragment);
                }
                break;
        }
        ft.commit();
    }
    /**
     * Adds a hide step for each child created so far; a child not yet created is skipped.
     */
    private void hidtFragment(FragmentTransaction fragmentTransaction) {
        if (quickLoanFragment != null) {
            fragmentTransaction.hide(quickLoanFragment);
        }
       if (netWorkLoanFragment != null) {
            fragmentTransaction.hide(netWorkLoanFragment);
       }
    }
}
