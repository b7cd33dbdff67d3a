// Stand-in for RxPermissions 0.9 (RxJava 1), which no registry serves: asks Android for runtime
// permissions through a headless support fragment and reports the answer as an Observable.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Checks the permissions itself and, when any is missing, asks through a headless support fragment
 * added once under TAG and then reused; it asks as soon as request or requestEach is called, while
 * RxPermissions asks only once the Observable is subscribed to.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    /** Emits true once when every permission is granted, false when any is refused. */
    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        return requestFragment().request(permissions);
    }

    /** Emits one {@link Permission} per asked permission, with its answer. */
    public Observable<Permission> requestEach(final String... permissions) {
        List<Permission> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(permission, true, false));
            }
        }
        if (granted.size() == permissions.length) {
            return Observable.from(granted);
        }
        return requestFragment().requestEach(permissions);
    }

    private RequestFragment requestFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Emits true when the system would show a rationale for any of the permissions. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Returns true when any one permission needs a rationale, while RxPermissions returns true
        // only when each permission that is not granted needs one.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    public static class RequestFragment extends Fragment {
        private PublishSubject<Boolean> subject;
        private PublishSubject<Permission> eachSubject;

        Observable<Boolean> request(String[] permissions) {
            subject = PublishSubject.create();
            eachSubject = null;
            requestPermissions(permissions, 42);
            return subject;
        }

        Observable<Permission> requestEach(String[] permissions) {
            eachSubject = PublishSubject.create();
            subject = null;
            requestPermissions(permissions, 42);
            return eachSubject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (subject != null) {
                subject.onNext(granted);
                subject.onCompleted();
            }
            if (eachSubject != null) {
                for (int i = 0; i < permissions.length; i++) {
                    boolean one = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    eachSubject.onNext(new Permission(permissions[i], one,
                            !one && shouldShowRequestPermissionRationale(permissions[i])));
                }
                eachSubject.onCompleted();
            }
        }
    }
}
