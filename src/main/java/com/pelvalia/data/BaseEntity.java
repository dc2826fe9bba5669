/*
 * Base for list entities, holding the title, subtitle and icon URL shared by subclasses such as
 * ActionList.
 */
package com.pelvalia.data;

import com.pelvalia.util.LogUtils;

public class BaseEntity {
    private static final String TAG = LogUtils.getTag(BaseEntity.class);
    
    public String title;
    public String subtitle;
    public String iconUrl;
}
