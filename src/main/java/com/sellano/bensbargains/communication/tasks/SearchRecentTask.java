/*
 * Fetches the user's recent items from the service and parses them into a list of Recent. API,
 * JSON, date-parse and runtime failures are recorded in exception, and an empty LinkedList is
 * returned in place of a result.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Recent;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class SearchRecentTask extends BaseApiAsyncTask<Void, Void, List<Recent>> {
	public static int ID = SearchRecentTask.class.getName().hashCode();

	public SearchRecentTask(LoadingListener loadingListener) {
		super(loadingListener,ID);
	}

	@Override
	protected List<Recent> doInBackground(Void... params) {
		try {
			return DealParser.parseUserRecent(this.service.searchUserRecent());
		} catch (ApiException e) {						
			exception = e;
		} catch (RuntimeException e) {			
			exception = e;
		} catch (JSONException e) {			
			exception = e;
		} catch (ParseException e) {
			exception = e;
		}	
		return (new LinkedList<Recent>());
	}	
}
