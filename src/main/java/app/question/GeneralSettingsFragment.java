/*
 * Settings page that only supplies the general-settings layout and sets up no views or listeners.
 */
package app.question;

import app.core.BaseFragment;
import ir.apgol.teachmebank.R;

public class GeneralSettingsFragment
  extends BaseFragment
{
  @Override
  public final int getLayoutResId()
  {
      return R.layout.fallon_fragment_settings_general;
  }
  
  @Override
  public final void setupViews() {}
}
