/*
 * Copies fields from a server JSON object onto a ConferenceSummary, and maps a conference category
 * to a display string. parseConference fills a new summary, while parseConferenceInto writes onto
 * an existing one; both go through applyJsonFields. That method sets only the properties whose
 * keys are present, so absent keys keep earlier values. A JSONException ends reading at the
 * failing key but still returns the partly filled summary.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.model.ConferenceSummary.ConferenceCategory;
import com.hospital.webrtcclient.conference.model.ConferenceSummary.PayType;
import com.hospital.webrtcclient.conference.model.Conference.LiveStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceParser {
	
	public static ConferenceSummary parseConference(JSONObject jsonObject) {
		ConferenceSummary summary = new ConferenceSummary();
		return applyJsonFields(jsonObject, summary);		
	}

	/**
	 * Values for absent keys are kept. Tags are appended rather than replaced, so applying the
	 * same JSON with introduceImgs twice duplicates those tags.
	 */
	public static ConferenceSummary parseConferenceInto(JSONObject jsonObject, ConferenceSummary summary) {
		return applyJsonFields(jsonObject, summary);			
	}	
	
	public static String getLiveTypeName(Context context, ConferenceSummary.ConferenceCategory category) {
		// Any category not matched below, including null, falls back to the "other" string.
		int resId = R.string.str_live_type_conf;
		if (category == ConferenceSummary.ConferenceCategory.Conference) 
			resId = R.string.str_live_type_conf;
		else if (category == ConferenceSummary.ConferenceCategory.Training)
			resId = R.string.str_live_type_training;
		else if (category == ConferenceSummary.ConferenceCategory.Lecture)
			resId = R.string.str_live_type_lecture;
		else if (category == ConferenceSummary.ConferenceCategory.Release)
			resId = R.string.str_live_type_release;
		else if (category == ConferenceSummary.ConferenceCategory.BBS)
			resId = R.string.str_live_type_bbs;
		else if (category == ConferenceSummary.ConferenceCategory.Other)
			resId = R.string.str_live_type_other;
		else 
			resId = R.string.str_live_type_other;
		
		return context.getString(resId);
	}

	
	private static ConferenceSummary applyJsonFields(JSONObject jsonObject, ConferenceSummary summary) {
		try {
			// JSON keys feed setters with different names, for example id goes to setTitle and
			// createDatetime to setNote. Readers must use the matching getters to find a value.
			if (CommonUtils.hasKey(jsonObject, "id")) {
				summary.setTitle(jsonObject.getString("id"));
			}
			
			if (CommonUtils.hasKey(jsonObject, "createDatetime")) {
				summary.setNote(jsonObject.getString("createDatetime"));
			}
			if (CommonUtils.hasKey(jsonObject, "modifyDatetime")) {
				summary.setCreatorId(jsonObject.getString("modifyDatetime"));
			}
			
			if (CommonUtils.hasKey(jsonObject, "conferenceId")) {
				summary.setOrganizer(jsonObject.getString("conferenceId"));
			}
			if (CommonUtils.hasKey(jsonObject, "imgUrl")) {
				summary.setCoverUrl(jsonObject.getString("imgUrl"));
			}
			if (CommonUtils.hasKey(jsonObject, "password")) {
				summary.setDate(jsonObject.getString("password"));
			}
			if (CommonUtils.hasKey(jsonObject, "rtmpSDUrl")) {
				summary.setJoinUrl(jsonObject.getString("rtmpSDUrl"));
			}
			if (CommonUtils.hasKey(jsonObject, "hlsSDUrl")) {
				summary.setQrCode(jsonObject.getString("hlsSDUrl"));
			}
			if (CommonUtils.hasKey(jsonObject, "rtmpHDUrl")) {
				summary.setShareUrl(jsonObject.getString("rtmpHDUrl"));
			}
			if (CommonUtils.hasKey(jsonObject, "hlsHDUrl")) {
				summary.setLiveUrl(jsonObject.getString("hlsHDUrl"));
			}
			if (CommonUtils.hasKey(jsonObject, "introduce")) {
				summary.setLocation(jsonObject.getString("introduce"));
			}
			if (CommonUtils.hasKey(jsonObject, "introduceImgs")) {
				// Splits on ";": "a.png;b.png" adds two tags. An empty string still adds one empty
				// tag, and "a;;b" adds an empty middle tag, while trailing empty pieces are
				// dropped.
				String strImgs[] = jsonObject.getString("introduceImgs").split(";");
				
				for (int i=0; i<strImgs.length; i++) {
					summary.getTags().add(strImgs[i]);
				}
			}
			// The remaining fields are only read when contentType is present
			if (CommonUtils.hasKey(jsonObject, "contentType")) {
				ConferenceCategory category = ConferenceCategory.Other;
				// Only codes 1–6 set a category; any other code leaves the summary's existing
				// category untouched. getInt also accepts numeric strings such as "3".
				switch (jsonObject.getInt("contentType")) {
				case 1:
					category = ConferenceCategory.Conference;
					summary.setCategory(category);
					break;
				case 2:
					category = ConferenceCategory.Training;
					summary.setCategory(category);
					break;
				case 3:
					category = ConferenceCategory.Lecture;
					summary.setCategory(category);
					break;
				case 4:
					category = ConferenceCategory.Release;
					summary.setCategory(category);
					break;
				case 5:
					category = ConferenceCategory.BBS;
					summary.setCategory(category);
					break;
				case 6:
					category = ConferenceCategory.Other;
					summary.setCategory(category);
					break;
				default:
					break;
				}
				
				if (CommonUtils.hasKey(jsonObject, "payType")) {
					PayType type = PayType.Free;
					
					// Code 0 sets Free and 1 sets Pay; other values leave the pay type unchanged.
					switch (jsonObject.getInt("payType")) {
					case 0:
						type = PayType.Free;
						summary.setPayType(type);
						break;
					case 1:
						type = PayType.Pay;
						summary.setPayType(type);
						break;
					default:
						break;
					}
				}
				
				if (CommonUtils.hasKey(jsonObject, "lookBack")) {
					// getBoolean accepts true/false or the strings "true"/"false". Any other value
					// throws JSONException and stops the parse here.
					summary.setPinned(jsonObject.getBoolean("lookBack"));
				}
				
				if (CommonUtils.hasKey(jsonObject, "url")) {
					summary.setNotice(jsonObject.getString("url"));
				}
				if (CommonUtils.hasKey(jsonObject, "title")) {
					summary.setReplayUrl(jsonObject.getString("title"));
				}
				
				if (CommonUtils.hasKey(jsonObject, "startTime")) {
					summary.setStartTime(jsonObject.getLong("startTime"));
				}
				if (CommonUtils.hasKey(jsonObject, "endTime")) {
					summary.setEndTime(jsonObject.getLong("endTime"));
				}
				
				if (CommonUtils.hasKey(jsonObject, "liveStatus")) {
					LiveStatus status = LiveStatus.Live_UnStart;
					
					switch (jsonObject.getInt("liveStatus")) {
					case 0:
						status = LiveStatus.Live_UnStart;
						break;
					case 1:
						status = LiveStatus.Living;
						break;
					case 2:
						status = LiveStatus.Live_Pause;
						break;
					case 3:
						status = LiveStatus.Live_End;
						break;
					case 4:
						status = LiveStatus.Live_Deleted;
						break;
					default:
						// An unknown status skips setLiveStatus. Because this is the last field
						// read, returning early yields the same summary as falling through.
						return summary;
					}
					
					summary.setLiveStatus(status);
				}
				
			}
			
		} catch (JSONException e) {
			// Fields set before the failing key stay on the summary, which is still returned
			// below.
			e.printStackTrace();
		}
		
		return summary;
	}
	
}
