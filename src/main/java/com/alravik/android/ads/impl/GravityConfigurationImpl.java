/*
 * Holds one Gravity cache entry. Jackson fills its fields through the annotated setters, mapping
 * snake_case keys such as cache_id and file_type onto them. transform ignores its map argument and
 * only checks the fields already set: it sanitizes source, then throws InvalidEntityException
 * unless applications is non-empty and cacheId, source and md5 all pass GeneralUtilities.isNull.
 * Deserialization must therefore happen before transform.
 */
package com.alravik.android.ads.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.ads.entities.GravityConfiguration;
import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.List;
import java.util.Map;

public class GravityConfigurationImpl implements GravityConfiguration, Transformer<Map<String, Object>, GravityConfigurationImpl> {

	private static final long serialVersionUID = -2285178911312544898L;
	public static String LOG_TAG = GravityConfigurationImpl.class
			.getSimpleName();

	private List<String> applications;
	private String type;
	private String cacheId;
	private String fileType;
	private String source;
	private String md5;
	private long size;
	private String sizeString;
	
	@Override
	public List<String> getApplications() {
		return applications;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getCacheId() {
		return cacheId;
	}

	@Override
	public String getFileType() {
		return fileType;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getMd5() {
		return md5;
	}

	@Override
	public long getSize() {
		return size;
	}
	
	@JsonProperty("applications")
	public void setApplications(List<String> applications) {
		this.applications = applications;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("cache_id")
	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	@JsonProperty("file_type")
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@JsonProperty("source")
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The setter is named setMD5, but the annotation still binds it to the "md5" key.
	 */
	@JsonProperty("md5")
	public void setMD5(String md5) {
		this.md5 = md5;
	}

	@JsonProperty("size")
	public void setSize(long size) {
		this.size = size;
	}	
	
	/**
	 * The input map is not read; validation covers only state set earlier through the setters.
	 */
	@Override
	public GravityConfigurationImpl transform(Map<String, Object> input)
			throws InvalidEntityException {
		
		// Sanitizing happens before the check, so the check tests the sanitized source, not the
		// raw value.
		this.source = GeneralUtilities.sanitizeUrlString(this.source);
		
		// size and type are not checked, so a size of 0 or an absent type still passes.
		if ( applications==null || applications.size()==0 || GeneralUtilities.isNull(cacheId) || GeneralUtilities.isNull(source) || GeneralUtilities.isNull(md5)) {
			throw new InvalidEntityException();
		}
		
		return this;
	}
}
