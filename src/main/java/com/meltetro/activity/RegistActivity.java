/*
 * Registration screen that reads a phone number and a password typed twice, checks them one after
 * another, and on success builds a registration request holding the client ID and a user record,
 * then hands it to RegistTask. The handler given to the base class ignores every message it
 * receives.
 */
package com.meltetro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretor.ui.AppToast;
import com.fenretor.util.ToolUtil;
import com.meltetro.R;
import com.hf.HFConstants;
import com.hf.u.http.RegistReq;
import com.hf.u.po.HFUserInfo;
import com.hf.u.task.RegistTask;
import com.solrovik.activity.MainActivityAdapter;

public class RegistActivity extends MainActivityAdapter {
    
    /**
     * Messages posted here are received but dropped, because handleMessage has an empty body.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void renderView(Bundle savedInstanceState) {
        setContentView(R.layout.regist);
        final TextView phoneTv = (TextView)findViewById(R.id.phone);
        final TextView passwordTv = (TextView)findViewById(R.id.password);
        final TextView confirmPasswordTv = (TextView)findViewById(R.id.confirm_password);
        
        Button registBtn = (Button)findViewById(R.id.registBtn);
        registBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each check below shows one toast and returns, so only the first failing rule is
                // reported. The phone is trimmed, so a field of only spaces counts as empty.
                String phone = phoneTv.getText().toString().trim();
                if (phone.length() == 0) {
                    AppToast.showShort(me, me.getString(R.string.error_phone_not_empty));
                    return ;
                }
                
                if (!ToolUtil.isPhoneNumber(phone)) {
                    AppToast.showShort(me, me.getString(R.string.error_phone_invalid));
                    return ;
                }
                
                // The password is trimmed only for this emptiness test. All-space input is
                // rejected, but the comparison below and the stored value use the raw text, so
                // "abc " and "abc" do not match.
                String password = passwordTv.getText().toString().trim();
                if (password.length() == 0) {
                    AppToast.showShort(me, me.getString(R.string.error_password_not_empty));
                    return ;
                }
                
                if (!confirmPasswordTv.getText().toString().equals(passwordTv.getText().toString())) {
                    AppToast.showShort(me, me.getString(R.string.error_password_not_equal));
                    return ;
                }
                
                
                RegistReq req = new RegistReq();
                req.clientId = HFConstants.CLIENT_ID;
                
                HFUserInfo userinfo = new HFUserInfo();
                req.userInfo = userinfo;
                
                userinfo.phone = phone;
                // The stored password is the untrimmed field text, the same text that passed the
                // equality check.
                userinfo.password = passwordTv.getText().toString();
                // The phone number also serves as both display name and user name.
                userinfo.displayName = userinfo.phone;
                userinfo.userName = userinfo.phone;
                
                // Sending the request is left to RegistTask, which is built with this activity.
                RegistTask task = new RegistTask(me);
                task.execute(req);
            }
        });
    }
}
