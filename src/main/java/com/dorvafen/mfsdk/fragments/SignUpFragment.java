/*
 * Shows a sign-up form whose layout and view ids are looked up by name at run time through the
 * host package's resources, so no generated resource constants are needed. onCreateView stores the
 * resources and package name, and initView, run from onViewCreated, reads them to find the fields
 * and register this fragment as the click listener. Clicks are routed by comparing the clicked
 * view's id with the three stored ids. Back and rule ask the hosting MFActivity for views 102 and
 * 104, and sign-up sends the four typed values to ApiService.signUp. A reply with data caches the
 * token, logs a sign-up event, starts auto login and closes the activity; any other reply is shown
 * as a toast and reported as a login failure.
 */
package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

public class SignUpFragment extends Fragment implements View.OnClickListener{

    private int backId;
    private int signUpId;
    private int ruleId;
    private String packageName;
    private Resources resources;
    private EditText account;
    private EditText password;
    private EditText re_password;
    private EditText email;

    String s_account;
    String s_password;
    private String s_re_password;
    private String s_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment is attached. initView depends on these two fields, so they must be
        // set before onViewCreated runs.
        resources= getActivity().getResources();
        packageName=getActivity().getPackageName();
        // getIdentifier returns 0 when no layout has this name, and inflating id 0 throws. A null
        // root means the container's layout params are not applied to the inflated view.
        return inflater.inflate(resources.getIdentifier("mf_sign_up_layout", "layout", packageName), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        // The ids are kept in fields because onClick compares each clicked view against them.
        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        ruleId = resources.getIdentifier("rule", "id", packageName);
        account = getView().findViewById(resources.getIdentifier("account", "id", packageName));
        password = getView().findViewById(resources.getIdentifier("password", "id", packageName));
        re_password = getView().findViewById(resources.getIdentifier("re_password", "id", packageName));
        email = getView().findViewById(resources.getIdentifier("email", "id", packageName));
        getView().findViewById(backId).setOnClickListener(this);
        getView().findViewById(signUpId).setOnClickListener(this);
        getView().findViewById(ruleId).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // A click that arrives after detaching is ignored, so the casts and the Toast below always
        // get an activity.
        if (getActivity() == null) return;
        if (view.getId() == backId) {
            // The cast requires the host to be an MFActivity; any other host throws
            // ClassCastException.
            MFActivity mfActivity = (MFActivity) getActivity();
            mfActivity.showView(102);
        } else if(view.getId() == signUpId){
            // Values are read at click time and sent exactly as typed; nothing is checked here.
            s_account = account.getText().toString();
            s_password = password.getText().toString();
            s_re_password = re_password.getText().toString();
            s_email = email.getText().toString();
            // The answer may come after the fragment has left its activity, so it uses this one.
            final Activity activity = getActivity();

            ApiService.signUp(s_account, s_password, s_re_password, s_email, new ApiCallback<BaseResponse<Register>>() {
                 @Override
                 public void onSuccess(Response<BaseResponse<Register>> response) {
                     // Assumes a non-null body; a null data field is taken as a rejected sign-up.
                     if (response.body().getData() != null) {
                         //save token
                         ECache.get(activity).put("mfToken", response.body().getData().token);
                         EventInApp.signUpEvent(activity);
                         //sign up success, start auto sign in
                         MF.autoLogin(activity);
                         //finish the sign up
                         activity.finish();
                     } else {
                         Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                         // Passes on the server's own code and message.
                         MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
                     }
                 }

                 @Override
                 public void onFailed(Call<BaseResponse<Register>> call, Throwable throwable) {
                     // Transport failures get the fixed code 305 with the exception's message, and
                     // the user sees no toast.
                     MF.loginFailed(305, throwable.getMessage());
                 }
             });

        } else if (view.getId() == ruleId){
            //show rule page
            MFActivity mfActivity = (MFActivity) getActivity();
            mfActivity.showView(104);
        }
    }
}
