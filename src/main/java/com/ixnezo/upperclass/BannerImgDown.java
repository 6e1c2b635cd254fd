package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * One entry of the banner list: image name, text colour ("0xRRGGBB"), link and the image's
 * download address.
 */
public class BannerImgDown implements Serializable {

    private static final long serialVersionUID = 1L;

    public String str_img_name;
    public String str_txt_color;
    public String str_url;
    public String down_url;
}
