package com.prirelio.play.CustomMedia;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * Stand-in for the Aliyun player engine: the Aliyun player SDK is not served, so this plays through
 * jzvd's own android.media.MediaPlayer engine (JZMediaSystem). jzvd creates it by reflection.
 */
public class JZMediaAliyun extends JZMediaSystem {

    /**
     * jzvd's reflection needs this public constructor taking a Jzvd.
     */
    public JZMediaAliyun(Jzvd jzvd) {
        super(jzvd);
    }
}
