/*
 * Reacts to the reply to sending an invite: when the parsed reply carries a code, the invite code
 * is recorded in the chat store with a null value, otherwise a failure toast is shown; raw text
 * and byte results are ignored.
 */
package app.invites;

import org.json.JSONObject;

import app.net.ResponseCallback;

import app.core.BaseApplication;
import app.core.ItemBase;

public final class InviteSendCallback extends ResponseCallback {

		public final String code;
		
		@Override
		public final void onBytes(byte[] content){
			
		}
		
		@Override
		public final void onResult(String data){

		}

		@Override
		public final void onJson(JSONObject origin) {
			
			if(ItemBase.getCode(origin) != null) {

				BaseApplication.chatStore.saveRecord(code, null);
			} else {
				
				BaseApplication.showToastMessage("Invite Send Failed : Server Response Not Good");
			}
		}
		
		public InviteSendCallback(String code){
			super();
			this.code = code;
		}
}
