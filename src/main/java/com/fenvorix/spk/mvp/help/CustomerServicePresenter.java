/*
 * Drives a CustomerServiceView with two independent requests through CustomerServiceStores: a help
 * article list and a customer service link. Each reply is checked for isSuccess() and statusCode 1
 * before its data reaches the view. The help list reports empty data and failures to showError,
 * while the link request has an empty showError, so for it only a non-null link has any effect on
 * the view.
 */
package com.fenvorix.spk.mvp.help;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.AppInfoBean;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;

import java.util.List;

import serviceview.CustomerServiceView;

public class CustomerServicePresenter extends BasePresenter<CustomerServiceView, CustomerServiceStores> {

    public CustomerServicePresenter(CustomerServiceView mvpView) {
        attachView(mvpView);
    }

    public void getHelpList(){
        // Posts a fixed appexpId and type "7"; a null or empty list ends in DATA_EMPTY.
        addSubscription(getAppStores().getHelpList("YOUR_APPEXP_ID","7"), new BaseObserver<BaseModel<List<BannerInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<BannerInfo>> data) {
                if (getMvpView() == null) return;
                if (data.isSuccess()&&data.getStatusCode()==1) {
                    if (data.getData() == null||data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showHelpList(data);
                } else {
                    showError(data.getMessage());
                }
            }

            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().showError(errorMsg);
            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * 获取客服链接
     */
    public void getCustomerServiceLink(){
        addSubscription(getAppStores().getCustomerServiceLink("YOUR_APPEXP_ID",
                App.instance.getVersionCode()), new BaseObserver<BaseModel<AppInfoBean>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<AppInfoBean> data) {
                if (getMvpView() == null) return;
                if(data.isSuccess()&&data.getStatusCode()==1){
                    if(data.getData()==null||data.getData().getLink()==null)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showCustomerServiceLink(data.getData().getLink());
                }else {
                    showError(data.getMessage());
                }
            }
        });
    }
}
