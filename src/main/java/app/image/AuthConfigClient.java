package app.image;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.AuthBean;
import com.fenvorix.spk.model.BaseModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Loads a service key pair list from the app configuration by its key name. The callback runs on a background thread
 * with the list, or with null when the request fails or the server refuses it.
 */
public class AuthConfigClient {

    public interface Callback {
        void onResult(List<AuthBean> list);
    }

    public interface AuthConfigStores {
        /**
         * 服务密钥配置
         */
        @POST("app/config/u/authConfig")
        @FormUrlEncoded
        Observable<BaseModel<List<AuthBean>>> authConfig(@Field("key") String key);
    }

    public static void fetchAppConfig(String key, Callback callback) {
        ApiClients.getAppManageService().create(AuthConfigStores.class).authConfig(key)
                .subscribeOn(Schedulers.io())
                .subscribe(data -> callback.onResult(data != null && data.isSuccess() && data.getStatusCode() == 1
                        ? data.getData() : null), e -> callback.onResult(null));
    }
}
