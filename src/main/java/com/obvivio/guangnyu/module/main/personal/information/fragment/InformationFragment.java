/*
 * Shows the user's name, phone and avatar, read from the user SharedPreferences. Tapping the name
 * row pushes NewNameFragment onto the back stack. Tapping the avatar row opens a bottom popup
 * offering camera, gallery or cancel, and dims the activity window while it is open. A missing
 * permission is requested first, and onRequestPermissionsResult retries the chosen action. The
 * picked image arrives in onActivityResult, is turned into a File by PhotoUtils.doPhoto and
 * uploaded through resetHead. The returned photo path is then stored and shown.
 */
package com.obvivio.guangnyu.module.main.personal.information.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvivio.guangnyu.R;
import com.obvivio.guangnyu.entity.Data;
import com.obvivio.guangnyu.module.main.personal.information.InformationActivity;
import com.obvivio.guangnyu.module.main.personal.information.InformationHttpMethods;
import com.obvivio.guangnyu.module.view.CommonPopupWindow;
import com.obvivio.guangnyu.utils.GlideUtils;
import com.obvivio.guangnyu.utils.PageChangeUtil;
import com.obvivio.guangnyu.utils.PermissionsUtil;
import com.obvivio.guangnyu.utils.PhotoUtils;
import com.obvivio.guangnyu.utils.SPUtils;
import com.obvivio.guangnyu.utils.ScreenUtil;
import com.obvivio.guangnyu.utils.StringUtils;
import com.obvivio.guangnyu.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * 个人信息界面，修改头像和姓名
 */
public class InformationFragment extends Fragment {
    /**
     * The cast requires the host to be InformationActivity.
     */
    private InformationActivity context;
    private ConstraintLayout clName;
    private TextView tvName;
    private RoundedImageView head;
    private ConstraintLayout clHead;
    private CommonPopupWindow window;
    /**
     * Attributes of the host window, shared by the show and dismiss paths to switch the dim alpha.
     */
    private WindowManager.LayoutParams lp;
    private Window whole;
    private Button photo;
    private Button fromPicture;
    private Button cancel;
    private File file;
    /**
     * Holds this fragment for use inside the anonymous popup subclass, where this would refer to
     * the popup instead.
     */
    private Fragment fragment;
    private TextView tvPhone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (InformationActivity) getActivity();
        fragment = this;
        View view = inflater.inflate(R.layout.fragment_personal_information, container, false);
        initView(view);
        initUserInfo();
        initClickListener();
        // The popup is built last; the avatar click reads window only when tapped.
        initPopupWindow();
        return view;
    }

    private void initUserInfo() {
        tvName.setText(SPUtils.getUserSp().getString("userName", ""));
        tvPhone.setText(SPUtils.getUserSp().getString("userPhone", ""));
        GlideUtils.getInstance().loadImage(SPUtils.getUserSp().getString("userPhoto", ""), head);
    }

    private void initClickListener() {
        clName.setOnClickListener((View view) -> {
            PageChangeUtil.ReplaceFragmentAddBack(context, R.id.activity_content, new NewNameFragment());
        });
        clHead.setOnClickListener((View view) -> {
            // The popup is shown first, then the rest of the window is dimmed to alpha 0.3.
            window.showAtLocation(clHead, Gravity.BOTTOM, 0, 0);
            lp.alpha = 0.3f;//0.0-1.0
            whole.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            whole.setAttributes(lp);
        });
    }

    private void initPopupWindow() {
        // whole and lp are captured before the popup exists, because its dismiss listener restores
        // them.
        whole = context.getWindow();
        lp = whole.getAttributes();
        window = new CommonPopupWindow(context, R.layout.window_switch_photo, (int) (ScreenUtil.getScreenWidth(context) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View contentView = getContentView();
                photo = contentView.findViewById(R.id.bt_photo);
                fromPicture = contentView.findViewById(R.id.bt_from_picture);
                cancel = contentView.findViewById(R.id.bt_cancel);
            }

            @Override
            protected void initEvent() {
                cancel.setOnClickListener(v -> {
                    // Each button dismisses the popup first, which also runs the dismiss listener
                    // that removes the dim.
                    window.getPopupWindow().dismiss();
                });
                photo.setOnClickListener(v -> {
                    window.getPopupWindow().dismiss();
                    // Request code 1 is the camera, which onRequestPermissionsResult uses to retry
                    // takePhoto.
                    if (PermissionsUtil.lacksPermission(context, Manifest.permission.CAMERA)) {
                        String[] perm = {Manifest.permission.CAMERA};
                        requestPermissions(perm, 1);
                    } else {
                        PhotoUtils.takePhoto(context, fragment);
                    }
                });
                fromPicture.setOnClickListener(v -> {
                    window.getPopupWindow().dismiss();
                    // Request code 2 is storage read, retried as pickPhoto.
                    if (PermissionsUtil.lacksPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(perm, 2);
                    } else {
                        PhotoUtils.pickPhoto(fragment);
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Any dismissal, including a tap outside the popup, restores alpha 1 and clears
                // the dim flag.
                getPopupWindow().setOnDismissListener(() -> {
                    lp.alpha = 1f;//0.0-1.0
                    whole.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    whole.setAttributes(lp);
                });
            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // file is cleared on every result, so a cancelled or failed result uploads nothing.
        file = null;
        if (resultCode == Activity.RESULT_OK) {
            // requestCode and data are handed to PhotoUtils.doPhoto; a null return skips the
            // upload.
            file = PhotoUtils.doPhoto(context, requestCode, data);
        }
        if (file != null) {
            InformationHttpMethods.getInstance().resetHead(new Observer<Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The "uploading" toast appears when the request is subscribed, before any
                    // response.
                    ToastUtil.shortToast("头像上传中~");
                }

                @Override
                public void onNext(Data d) {
                    if (d.getStatus() == 0) {
                        ToastUtil.shortToast("头像上传失败~");
                    } else {
                        // The response holds a path that is passed through StringUtils.delZhuanYi
                        // and then prefixed with a fixed host to form the image URL.
                        String userphoto = d.getObject().getString("userPhoto");
                        userphoto = StringUtils.delZhuanYi(userphoto);
                        userphoto = "http://shop.example/" + userphoto;
                        // Stored so initUserInfo shows the new avatar when this view is created
                        // again.
                        SPUtils.getUserSp().edit().putString("userPhoto", userphoto).apply();
                        GlideUtils.getInstance().loadImage(userphoto, head);
                        ToastUtil.shortToast("头像上传成功~");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.shortToast("头像上传失败~");
                }

                @Override
                public void onComplete() {

                }
            }, SPUtils.getUserId().toString(), file);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The permission is checked again after the prompt; if it was denied, nothing happens.
            if (!PermissionsUtil.lacksPermission(context, Manifest.permission.CAMERA)) {
                PhotoUtils.takePhoto(context, fragment);
            }
        } else if (requestCode == 2) {
            if (!PermissionsUtil.lacksPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PhotoUtils.pickPhoto(fragment);
            }
        }
    }

    private void initView(View view) {
        context.setBarTitle("个人信息");
        clName = view.findViewById(R.id.cl_name);
        clHead = view.findViewById(R.id.cl_head);
        head = view.findViewById(R.id.riv_head_personal);
        tvName = view.findViewById(R.id.tv_name);
        tvPhone = view.findViewById(R.id.personal_phone);
    }
}
