/*
 * Fetches one store for a given id and page, reads the raw response body as JSON and parses its
 * data object into a Store.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.CategoriesAndStoresParser;
import com.sellano.bensbargains.communication.parsers.ResponseExtractor;
import com.sellano.bensbargains.domain.Store;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreTask extends BaseApiAsyncTask<Void, Void, Store> {
	
	public static final int ID = GetStoreTask.class.getName().hashCode();

	private Long storeId;
	private int page;

	public GetStoreTask(LoadingListener loadingListener, Long id, int page) {
		super(loadingListener, ID);
		this.storeId = id;
		this.page = page;
	}

	@Override
	protected Store doInBackground(Void... params) {
		try {
			// getJSONObject throws JSONException when the body has no data object, so a malformed
			// reply ends in loadError and the blank Store below.
			return CategoriesAndStoresParser.parseStoreFromJson(new JSONObject(ResponseExtractor.getStringBody(service.getStore(storeId, page))).getJSONObject("data"));
		} catch (RuntimeException e) {
			exception = e;
		} catch (JSONException e) {
			exception = e;
		}
		return new Store();
	}
}
