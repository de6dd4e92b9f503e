/*
 * Requests runtime permissions and reports the outcome as a one-item Observable. When every
 * permission is already granted it emits true at once. Otherwise it adds, or reuses, a headless
 * fragment stored under TAG. That fragment asks the system and emits true only when every
 * requested permission comes back granted, then completes.
 */
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 权限申请: true once every permission is granted, false when one is refused.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        // An empty permissions array skips the loop and yields true.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitNow attaches the fragment before requestPermissions is called on it.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permissions);
    }

    /**
     * 接收系统的权限申请结果
     */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> subject;

        Observable<Boolean> request(String[] permissions) {
            // A fresh subject is created for each request, and onRequestPermissionsResult answers
            // through it.
            subject = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results with another request code, or with no pending request, are ignored.
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result, as when the request is interrupted, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
            // Clearing the subject makes a later duplicate callback a no-op.
            subject = null;
        }
    }
}
