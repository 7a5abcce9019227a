package com.garronex.piano.leancloud;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A LeanCloud call's observer: subclasses give onNext, the rest have plain defaults.
 */
public abstract class LCObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
