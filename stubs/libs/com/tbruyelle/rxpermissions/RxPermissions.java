// Stand-in for RxPermissions (tbruyelle): asks for runtime permissions and emits whether all were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call makes a new instance here, whereas the library's getInstance keeps and returns one
     * shared instance.
     */
    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    /**
     * Emits true at once when every permission is already held; otherwise asks the user through a
     * headless fragment and emits once the answer is back.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return Observable.just(true);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment.result;
    }

    /** Added to the activity only to receive onRequestPermissionsResult. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        String[] permissions;
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            result.onNext(granted);
            result.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
