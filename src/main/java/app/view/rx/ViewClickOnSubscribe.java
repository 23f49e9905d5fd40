/*
 * Subscription logic behind ViewClickObservable. Each subscribe, which must happen on the main
 * thread, installs a click listener that emits null while the subscriber stays subscribed.
 * Unsubscribing clears the view's listener.
 */
package app.view.rx;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class ViewClickOnSubscribe implements Observable.OnSubscribe<Void> {
    final View view;

    ViewClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        MainThreadSubscription.verifyMainThread();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }

            }
        };
        // Detach the click listener once the subscriber unsubscribes
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                ViewClickOnSubscribe.this.view.setOnClickListener(null);
            }
        });
        // Set after the cleanup is registered. A view holds one click listener, so a later
        // subscriber replaces an earlier one, and either one's unsubscribe clears it.
        this.view.setOnClickListener(listener);
    }
}
