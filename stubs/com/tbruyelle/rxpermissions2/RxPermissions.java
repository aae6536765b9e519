// Stand-in for RxPermissions (not served), on RxJava 2: a small working replacement. It asks Android
// for the permissions through a headless platform Fragment added to the activity, which receives
// onRequestPermissionsResult and emits one Permission per name; permissions already granted are
// emitted at once without asking. Must be used on the main thread.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission per name when it is subscribed to: at once for the permissions already
     * granted, and after the user answers for the others.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return request(permissions);
            }
        });
    }

    private Observable<Permission> request(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<Observable<Permission>>();
        List<String> toAsk = new ArrayList<String>();
        for (String name : permissions) {
            // Before Android 6 every permission is granted at install time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(name, true, false)));
            } else {
                toAsk.add(name);
            }
        }
        if (!toAsk.isEmpty()) {
            results.add(getFragment().ask(toAsk.toArray(new String[0])));
        }
        return Observable.merge(results);
    }

    @SuppressWarnings("deprecation")
    private PermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // The fragment must be attached before it can ask.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that asks for the permissions and receives the answer. */
    @SuppressWarnings("deprecation")
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, String[]> askedNames = new HashMap<Integer, String[]>();
        private final Map<Integer, PublishSubject<Permission>> answers = new HashMap<Integer, PublishSubject<Permission>>();
        private int nextRequestCode = 1;

        public PermissionsFragment() {
        }

        Observable<Permission> ask(String[] names) {
            int requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode % 255 + 1;
            PublishSubject<Permission> answer = PublishSubject.create();
            askedNames.put(requestCode, names);
            answers.put(requestCode, answer);
            // The answer arrives later through onRequestPermissionsResult, after the caller has
            // subscribed.
            requestPermissions(names, requestCode);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String[] names = askedNames.remove(requestCode);
            PublishSubject<Permission> answer = answers.remove(requestCode);
            if (names == null || answer == null) {
                return;
            }
            // An interrupted request answers with empty arrays: its names count as denied.
            for (String name : names) {
                boolean granted = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(name)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                answer.onNext(new Permission(name, granted, getActivity().shouldShowRequestPermissionRationale(name)));
            }
            answer.onComplete();
        }
    }
}
