package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * A runnable example: the first half of the given words is emitted while the owner is resumed,
 * the rest after ON_DESTROY, when the subscription made through {@link RxLifecycle} is disposed.
 */
public final class Example {

    /**
     * The host's part: an owner whose lifecycle is moved by hand.
     */
    static final class Owner implements LifecycleOwner {

        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: Example WORD... (the first half is emitted before ON_DESTROY, the rest after it)");
            return;
        }
        Owner owner = new Owner();
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);

        PublishSubject<String> words = PublishSubject.create();
        words.compose(RxLifecycle.from(owner)).subscribe(word -> System.out.println("received: " + word));

        int half = (args.length + 1) / 2;
        for (int i = 0; i < half; i++) {
            words.onNext(args[i]);
        }
        System.out.println("ON_DESTROY");
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        for (int i = half; i < args.length; i++) {
            words.onNext(args[i]);
        }
        System.out.println("source has an observer after ON_DESTROY: " + words.hasObservers());
    }
}
