package account;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.xkw.AreaModel;

import java.util.List;

/**
 * View of ProfilePresenter: the region list and the results of saving the avatar, nickname, grade, school and
 * region.
 */
public interface AccountView extends BaseView {

    void onRegionListLoaded(List<AreaModel> regions);

    void onRegionListFailed(String msg);

    void onNicknameSaved(String nickname);

    /** Avatar, grade, school or region saved: the user as the server now has it. */
    void onProfileSaved(UserEntity user);

    void onAvatarSaveFailed(String msg);

    void onSaveFailed(String msg);
}
