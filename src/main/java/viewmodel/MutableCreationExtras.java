package viewmodel;

import runtime.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
	/**
	 * Starts as a copy of CreationExtras.Empty.
	 */
	public MutableCreationExtras() {
		this(CreationExtras.Empty.INSTANCE);
	}

	/**
	 * Copies all entries of the given extras into this instance.
	 */
	public MutableCreationExtras(CreationExtras initialExtras) {
		Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");

		map.putAll(initialExtras.map);
	}
}
