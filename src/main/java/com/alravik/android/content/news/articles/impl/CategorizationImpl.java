/*
 * Holds a content item's categorization as Jackson fills it, one string per JSON key of the same
 * name. Keys left out stay null and unknown keys are ignored. Topic and subtopic have getters
 * outside the Categorization interface, so code that holds only that interface cannot reach them.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Categorization;

/**
 * The feed's "ssts" object: section, subsection, topic and subtopic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategorizationImpl implements Categorization {
    private static final long serialVersionUID = 4415180372208472309L;

    private String section;
    private String subsection;
    private String topic;
    private String subtopic;
    /**
     * Read from the same JSON object as the four levels, under its own key; nothing ties its value
     * to them.
     */
    private String taxonomyEntityDisplayName;

    @Override
    public String getSection() {
        return section;
    }

    @JsonProperty("section")
    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public String getSubsection() {
        return subsection;
    }

    @JsonProperty("subsection")
    public void setSubsection(String subsection) {
        this.subsection = subsection;
    }

    public String getTopic() {
        return topic;
    }

    @JsonProperty("topic")
    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubtopic() {
        return subtopic;
    }

    @JsonProperty("subtopic")
    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    @Override
    public String getTaxonomyEntityDisplayName() {
        return taxonomyEntityDisplayName;
    }

    @JsonProperty("taxonomyEntityDisplayName")
    public void setTaxonomyEntityDisplayName(String name) {
        this.taxonomyEntityDisplayName = name;
    }
}
