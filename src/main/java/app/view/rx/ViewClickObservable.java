/*
 * Exposes a view's clicks as an RxJava 1 Observable that emits null per click. A null view fails
 * while building, before any subscription.
 */
package app.view.rx;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import app.util.check.Preconditions;
import rx.Observable;

public final class ViewClickObservable {

    @CheckResult
    @NonNull
    public static Observable<Void> clicks(@NonNull View view) {
        Preconditions.requireNonNull(view, "view == null");
        return Observable.create(new ViewClickOnSubscribe(view));
    }
}
