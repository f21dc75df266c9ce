/*
 * Result of a feecha search as read from JSON: a main list, a separate top list and a suggested
 * UserChannel, with unknown fields skipped. Any field absent from the JSON stays null, so callers
 * must check each before use.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeechaSearchResult {

    private List<Feecha> mainFeechaList;

    private List<Feecha> topFeechas;

    private UserChannel suggestedChannel;

    public List<Feecha> getMainFeechaList() {
        return mainFeechaList;
    }

    public void setMainFeechaList(List<Feecha> mainFeechaList) {
        this.mainFeechaList = mainFeechaList;
    }

    public List<Feecha> getTopFeechas() {
        return topFeechas;
    }

    public void setTopFeechas(List<Feecha> topFeechas) {
        this.topFeechas = topFeechas;
    }

    public UserChannel getSuggestedChannel() {
        return suggestedChannel;
    }

    public void setSuggestedChannel(UserChannel suggestedChannel) {
        this.suggestedChannel = suggestedChannel;
    }

}
