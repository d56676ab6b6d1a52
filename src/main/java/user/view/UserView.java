/*
 * View callbacks that take either a user result or an error message for display.
 */
package user.view;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;

public interface UserView extends BaseView {

    void showUser(BaseModel<UserEntity> userBaseModel);

    void showError4(String error);

}
