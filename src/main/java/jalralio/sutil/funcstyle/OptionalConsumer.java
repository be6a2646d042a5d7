package jalralio.sutil.funcstyle;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * An {@link Optional} with chainable actions for both cases:
 * {@code OptionalConsumer.of(opt).ifPresent(...).ifNotPresent(...)}.
 */
public final class OptionalConsumer<T> {

    private final Optional<T> optional;

    private OptionalConsumer(Optional<T> optional) {
        this.optional = optional;
    }

    public static <T> OptionalConsumer<T> of(Optional<T> optional) {
        return new OptionalConsumer<>(optional);
    }

    public OptionalConsumer<T> ifPresent(Consumer<? super T> accion) {
        optional.ifPresent(accion);
        return this;
    }

    public OptionalConsumer<T> ifNotPresent(Runnable accion) {
        if (!optional.isPresent()) {
            accion.run();
        }
        return this;
    }
}
