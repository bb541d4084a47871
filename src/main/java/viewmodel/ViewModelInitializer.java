package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.x_2;

import functional.Function1;

/**
 * Encapsulates a viewModel class together with an initializer lambda that implements
 * the creation logic.
 */
public final class ViewModelInitializer<T extends ViewModel> {
	public final Class<T> clazz;
	public final Function1<CreationExtras, T> initializer;

	@SuppressWarnings("unchecked")
	public ViewModelInitializer(Class clazz, x_2 initializer) {
		this.clazz = clazz;
		// This cast is unchecked. A lambda yielding a non-ViewModel is caught only by the
		// factory's instanceof test.
		this.initializer = (Function1<CreationExtras, T>) (Function1) initializer;
	}
}
