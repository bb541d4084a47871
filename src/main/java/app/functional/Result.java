package app.functional;

import java.io.Serializable;

import app.lang.Checks;

/**
 * A discriminated union that encapsulates successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
public final class Result<T> implements Serializable {

    /**
     * Returns the encapsulated exception if the given value is a [Failure], or null otherwise.
     */
    public static final Throwable exceptionOrNull(Object result) {
        // Any object that is not a Failure, including null and plain success values, yields null.
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    /**
     * Wraps the exception of a failed outcome.
     */
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object other) {
            if (other instanceof Result.Failure) {
                Throwable otherException = ((Result.Failure) other).exception;
                // Two failures are equal only when Checks.areEqual accepts their exceptions, and a
                // Failure never equals an object of another type.
                if (Checks.areEqual(this.exception, otherException)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            return "Failure(" + this.exception + ")";
        }
    }
}
