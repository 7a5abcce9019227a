package com.garronex.piano.data;

/**
 * A song sheet, read and written by fastjson. Each note: type 1 white / 0 black, group the octave
 * (0 for A0, A#0 and B0, C-based from 1), position the key inside its group, time half the gap in
 * ms since the previous note.
 */
public class JsonData {

    public PianosheetBean[] pianosheet;

    public static class PianosheetBean {
        private int time;
        private int group;
        private int type;
        private int position;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getGroup() {
            return group;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
