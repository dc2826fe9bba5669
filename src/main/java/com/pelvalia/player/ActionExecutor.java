package com.pelvalia.player;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;
import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.event.AugmentActionEvent;
import com.pelvalia.player.event.VideoPlaybackEvent;
import com.pelvalia.util.UriUtils;

/**
 * Runs an action for the player: web pages open in WebActivity, audio in the controller's audio
 * view, layar:// links open a layer, share and vCard actions go to the system, other content to a
 * view intent.
 */
public class ActionExecutor {

	// the request code web pages are started with, as BaseLayerFragment's REQUESTCODE_WEB
	private static final int REQUESTCODE_WEB = 103;

	private final PlayerCallbacks player;
	private IntentHandler intentHandler;
	private LayerController layerController;

	public ActionExecutor(PlayerCallbacks player) {
		this.player = player;
	}

	public void setIntentHandler(IntentHandler intentHandler) {
		this.intentHandler = intentHandler;
	}

	public void setLayerController(LayerController layerController) {
		this.layerController = layerController;
	}

	/**
	 * A POI-less video came from a QR code, whose text is the video URL.
	 */
	public void executeAction(Layer20 layer, POI poi, Action action) {
		EventBus.getInstance().post(new AugmentActionEvent(poi, action));
		final FragmentActivity activity = player.getActivity();
		final Uri uri = Uri.parse(action.getUri());
		switch (ActionUtils.getActionType(action)) {
		case LINK:
			Intent web = new Intent(activity, WebActivity.class);
			web.putExtra("UrlToOpen", action.getUri());
			web.putExtra("Title", action.getLabel());
			player.startActivityForResult(web, REQUESTCODE_WEB);
			break;
		case AUDIO:
			Intent audio = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, action.getContentType());
			if (intentHandler != null) {
				intentHandler.handleIntent(audio);
			} else {
				activity.startActivity(audio);
			}
			break;
		case VIDEO:
			activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, action.getContentType()));
			EventBus.getInstance().post(new VideoPlaybackEvent(poi, action.getUri(), poi == null ? action.getUri() : null));
			break;
		case LAYAR:
			// A link to the layer shown reloads it with the link's parameters.
			if (layerController != null && uri.getHost().equals(layerController.getLayer().getName())) {
				layerController.startWithParameters(UriUtils.getQueryParameters(uri));
			} else {
				player.openLayer(uri.getHost());
			}
			break;
		case SHARE:
			// The shared link is the action's URI on http, as ActionUtils.normalize does for audio and video.
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
			share.putExtra(Intent.EXTRA_TEXT, action.getUri().replaceFirst(uri.getScheme(), "http"));
			activity.startActivity(Intent.createChooser(share, action.getLabel()));
			break;
		case VCARD:
			activity.startActivity(action.getUri().startsWith("BEGIN:VCARD") ? contactIntent(action.getUri())
					: new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/x-vcard"));
			break;
		default:
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
	}

	/**
	 * A vCard's own text (from a QR code) becomes a new contact with its name, phone, e-mail,
	 * address, company, job title and note.
	 */
	private static Intent contactIntent(String vCard) {
		AddressBookParsedResult card = new VCardResultParser()
				.parse(new Result(vCard, null, null, BarcodeFormat.QR_CODE));
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE);
		if (card == null) {
			return intent;
		}
		intent.putExtra(ContactsContract.Intents.Insert.NAME, first(card.getNames()));
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(card.getPhoneNumbers()));
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(card.getEmails()));
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(card.getAddresses()));
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, card.getNote());
		return intent;
	}

	private static String first(String[] values) {
		return (values == null || values.length == 0) ? null : values[0];
	}
}
