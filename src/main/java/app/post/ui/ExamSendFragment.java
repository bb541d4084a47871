/*
 * Describes an exam post that has no inputs: setupViews wires nothing, and buildPayload returns
 * only two fixed type keys, written as plain names without the bracketedKey wrapping the other
 * fragments use.
 */
package app.post.ui;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class ExamSendFragment extends ScheduleItemFragment
{
	@Override
	public final JSONObject buildPayload()
	{
		JSONObject root=new JSONObject();
		root=JsonUtils.put(root,"ptype","exam");
		root=JsonUtils.put(root,"ptype_exam","t");
		return root;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.fallon_messenger_dialog_no_post_error;
	}

	@Override
	public final void setupViews() {}
}
