/*
 * Local holder for one course section: its cover image, section id, name, video id and free flag,
 * all kept as strings and changed only through setters.
 */
package com.fenvorix.spk.gankao.model.local;

public class SectionModel {


	/**
	 * free : 1
	 * name : 第一课 《天上的街市》
	 * section_id : 3342
	 * video_id : 424
	 */
	private String cover_img;
	private String free;
	private String name;
	private String section_id;
	private String video_id;

    /**
     * The parameter order differs from the field order: cover image, section id, name, video id,
     * then free. Callers must pass values in exactly this order, because every argument is a
     * String and a swap will still compile.
     */
    public SectionModel(String cover_img, String section_id, String name, String video_id, String free) {
        this.cover_img = cover_img;
        this.section_id = section_id;
        this.name = name;
        this.video_id = video_id;
        this.free = free;
    }

    public String getCover_img() {
		return cover_img;
	}

	public String getFree() {
		return free;
	}

	public String getName() {
		return name;
	}

	public String getSection_id() {
		return section_id;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}


}
