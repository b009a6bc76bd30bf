/*
 * Success callback for a Play services task that has no result. It keeps the service it was built
 * with, but onSuccess does nothing.
 */
package com.dorvinex.analysis;

import com.google.android.gms.tasks.OnSuccessListener;

 class TokenSuccessListener implements OnSuccessListener<Void> {
    final MyFCMService fcmService;

    TokenSuccessListener(MyFCMService service) {
        super();
        fcmService = service;
    }


    @Override
    public void onSuccess(Void result) {


    }

}
