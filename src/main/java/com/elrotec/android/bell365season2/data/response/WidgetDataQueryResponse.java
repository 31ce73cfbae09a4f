/*
 * Turns a chart reply into a result code, a message and a list of WidgetData entries, one per
 * element of the "chartinfo" array, each built from seven string keys; any missing key or
 * mismatched type ends parsing silently and the partly filled object is returned.
 */
package com.elrotec.android.bell365season2.data.response;

import com.elrotec.android.bell365season2.data.WidgetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetDataQueryResponse {
    /**
     * Unlike the version reply, result defaults to 1 and keeps that value when the "result" key
     * cannot be read.
     */
    private int result = 1;
    private String resultMessage;
    private ArrayList<WidgetData> widgetDataList = new ArrayList<WidgetData>();

    public static WidgetDataQueryResponse fromJson(JSONObject json) {
        WidgetDataQueryResponse response = new WidgetDataQueryResponse();

        try {
            response.setResult(json.getInt("result"));
            response.setResultMessage(json.getString("result_msg"));

            JSONArray array = json.getJSONArray("chartinfo");
            // Entries are gathered in a fresh list and assigned only after the whole array parses.
            // If one element lacks a key, the response keeps the empty list from its field
            // initializer instead of a partial one, while the result and message already read stay
            // set.
            ArrayList<WidgetData> dataList = new ArrayList<WidgetData>();

            JSONObject currentObject;
            for (int i = 0; i < array.length(); i++) {
                currentObject = array.getJSONObject(i);

                WidgetData data = new WidgetData(
                        currentObject.getString("ranking"),
                        currentObject.getString("title"),
                        currentObject.getString("singer"),
                        currentObject.getString("status"),
                        currentObject.getString("imgurl"),
                        currentObject.getString("fileurl"),
                        currentObject.getString("bell_id")
                );
                dataList.add(data);
            }

            response.setWidgetDataList(dataList);
        } catch (Exception e) {
        }

        return response;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setWidgetDataList(ArrayList<WidgetData> widgetDataList) {
        this.widgetDataList = widgetDataList;
    }

    public ArrayList<WidgetData> getWidgetDataList() {
        return widgetDataList;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
