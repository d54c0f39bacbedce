/*
 * Plain mutable record of eleven fields, each with its own getter and setter and no checks or
 * copying. Every field starts null unless the domain constructor is used, which fills only domain.
 */
package com.jaltetix.drm.agent.rights;

import com.jaltetix.drm.agent.domain.Digest;

import java.util.List;

public class RightObject
{
	private String cek;

	private Digest digest;

	/**
	 * setConstraints stores the caller's list itself, so later changes to that list show up here.
	 */
	private List<RightConstraint> constraints;

	private String packageName;

	private String asset_id;

	private String domain;

	private String updateTime;

	/**
	 * Exposed through getData and setData, not under its own field name.
	 */
	private String jsonData;

	private String id;

	private String ds;

	private String ts;

	/**
	 * Only domain is set; all other fields stay null until their setters run.
	 */
	public RightObject(final String domain)
	{
		this.domain = domain;
	}

	/**
	 * Leaves every field, including domain, null.
	 */
	public RightObject() {
	}

	public String getAsset_id()
	{
		return asset_id;
	}

	public String getCek()
	{
		return cek;
	}

	public List<RightConstraint> getConstraints()
	{
		return constraints;
	}

	public String getData()
	{
		return jsonData;
	}

	public Digest getDigest()
	{
		return digest;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getDs() {
		return ds;
	}

	public String getId() {
		return id;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getTs() {
		return ts;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public void setAsset_id(final String asset_id)
	{
		this.asset_id = asset_id;
	}

	public void setCek(final String cek)
	{
		this.cek = cek;
	}

	public void setConstraints(final List<RightConstraint> constraints)
	{
		this.constraints = constraints;
	}

	public void setData(final String jsonData)
	{
		this.jsonData = jsonData;
	}

	public void setDigest(final Digest digest)
	{
		this.digest = digest;
	}

	public void setDomain(final String domain)
	{
		this.domain = domain;
	}

	public void setDs(final String ds) {
		this.ds = ds;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setPackageName(final String packageName)
	{
		this.packageName = packageName;
	}

	public void setTs(final String ts) {
		this.ts = ts;
	}

	public void setUpdateTime(final String updateTime)
	{
		this.updateTime = updateTime;
	}
}
