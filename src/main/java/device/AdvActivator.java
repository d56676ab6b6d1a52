/*
 * Reports device and channel identifiers to an activation endpoint and records success in
 * preferences. activate defers requestActivate until subscription, runs it on the RxJava io
 * scheduler and delivers the response on the Android main thread. A successful response sets the
 * boolean preference "isPutActivate"; other responses and errors leave it unchanged.
 */
package device;

import android.content.Context;
import android.util.Log;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.mvp.splash.SplashStores;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.VendorChannelUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

public final class AdvActivator {
    public static void activate(final Context context, final String eve) {
       // defer builds the request only at subscribe time, so the preference and device reads in
       // requestActivate run on the io thread, and an exception thrown there reaches onError
       // rather than the caller of activate.
       io.reactivex.Observable.defer(() -> requestActivate(context, eve))
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())

               .subscribe(new DefaultObserver<BaseModel<Object>>() {
                   @Override
                   public void onNext(BaseModel<Object> responseData) {
                       // Only a non-null successful response sets the flag; a failed or null
                       // response leaves any earlier value in place.
                       if(responseData!=null&&responseData.isSuccess()){
                           PrefsUtils.putBoolean2(context,"isPutActivate",true);
                       }else{
                           // The message is built but not reported anywhere.
                           String rejected = "advActivate rejected: " + (responseData != null ? responseData.getMessage() : "response null");
                       }
                   }

                   @Override
                   public void onError(Throwable e) {
                       // The message is logged with the error.
                       String failed = "advActivate failed: " + e.getMessage();
                       Log.w("AdvActivator", failed, e);

                   }
                   @Override
                   public void onComplete() { }
               });
    }

    /**
     * Returns the logged-in user's id, or "" when there is no user entity or its id is null.
     */
    public static String getUserId() {
        if (App.getUserEntity() != null && App.getUserEntity().getId() != null)
            return App.getUserEntity().getId();
        return "";
    }

    public static  ObservableSource requestActivate(final Context context, final String eve) throws Exception {
        // For example, channel name "xx" and build code 12 give "A_xx_v12".
        String channel = "A_" + VendorChannelUtils.getChannelName() + "_v" +  App.instance.getBuildCode();
        String imei = DeviceIds.getImei(context);
        String storedOaid = PrefsUtils.getString2(context,"Oaid");
        String gaid = DeviceIds.getGaid(context);
        // A null invite code is sent as an empty string.
        String inviteCode =  eve==null?"":eve;
        String macAddress = DeviceIds.getMacAddress(context);
        return ApiClients.getAppManageService().create(SplashStores.class)
                .advActivate("YOUR_APP_KEY",getUserId(),imei,storedOaid,gaid,context.getPackageName(),inviteCode,macAddress,channel,App.instance.getDeviceInfo());

    }


}
