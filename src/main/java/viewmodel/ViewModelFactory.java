/*
 * Creates view models from a fixed array of class-and-lambda initializers. Method a rejects every
 * call, while b runs the initializers registered for the requested class, passing them the given
 * extras.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import runtime.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {

	public final ViewModelInitializer<?>[] initializers;

	public ViewModelFactory(final ViewModelInitializer<?>... initializers) {
		Intrinsics.checkNotNullParameter(initializers, "initializers");

		this.initializers = initializers;
	}

	@Override
	public final ViewModel a(Class modelClass) {
		throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires "
				+ "`CreationExtras` to be passed into `create` method.");
	}

	@Override
	public final ViewModel b(final Class modelClass, final MutableCreationExtras extras) {
		final ViewModelInitializer<?>[] initializers = this.initializers;
		ViewModel result = null;
		// Every matching initializer is invoked, and the last one's result wins; if two match the
		// same class, both run and the second is returned, while a final result that is not a
		// ViewModel counts as no match.
		for (final ViewModelInitializer<?> initializer : initializers) {
			if (!Intrinsics.areEqual(initializer.clazz, modelClass))
				continue;
			final Object initResult = initializer.initializer.invoke(extras);
			if (initResult instanceof ViewModel)
				result = (ViewModel) initResult;
			else
				result = null;
		}
		// This is also reached when the array is empty or no class matches.
		if (result == null)
			throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
		return result;
	}
}
