package app.anim;

/**
 * Holds a name. toString returns it, which is "identity" until the name is set.
 */
public class EasingMode {
	
	public static final String[] transitionNames = { "standard", "accelerate", "decelerate", "linear" };
	
	public String name = "identity";

    /**
     * Returns the name of this EasingMode.
     *
     * @return the name of this EasingMode.
     */
    @Override
    public final String toString() {
        return name;
    }
	
}
