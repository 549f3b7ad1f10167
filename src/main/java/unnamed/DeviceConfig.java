/*
 * Builds the recording and preview settings as a map of string values, starting from fixed
 * defaults and letting device-specific rules overwrite some of them. The constructor fills the
 * defaults, copies android.os.Build fields into a second map, builds the rule list, and runs every
 * rule against that map in list order, so a later matching rule overwrites an earlier one. A rule
 * fires only when all its conditions hold, and its Modifier then edits the parameter map in place.
 * The typed getters parse the stored strings on every call.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds recording parameters and device-specific rules that adjust them
 */
public class DeviceConfig {

    /**
     * Setting name to string value; every key read by a getter below is put by initDefaults, so no
     * getter parses a missing entry.
     */
    private Map<String, String> parameters          = new HashMap<>();
    /**
     * Build property name to its string value, the only input the rule conditions read.
     */
    private Map<String, String> deviceInfo          = new HashMap<>();
    private List<Rule>          rules               = new ArrayList<>();

    public DeviceConfig() {
        initDefaults();
        initDeviceInfo();
        initRules();

        // Rules run only after both maps are filled, since conditions read deviceInfo and
        // modifiers write parameters.
        for (Rule rule : rules) {
            rule.apply(deviceInfo, parameters);
        }
    }

    /**
     * Initialize default values
     */
    private void initDefaults() {
        // Preview size stays 640x480 unless a rule in initRules raises it to 1280x720.
        parameters.put("PreviewWidth",                  "640");
        parameters.put("PreviewHeight",                 "480");

        parameters.put("UseVBO",                        "true");

        // video parameters
        parameters.put("VideoMimeType",                 "video/avc");
        parameters.put("VideoBitrate",                  "4000000");
        parameters.put("VideoFramerate",                "30");
        parameters.put("VideoIFrameInterval",           "5");

        // audio parameters
        parameters.put("AudioMimeType",                 "audio/mp4a-latm");
        parameters.put("AudioSampleRate",               "44100");
        parameters.put("AudioChannelCount",             "1");
        parameters.put("AudioBitrate",                  "128000");
        parameters.put("AudioMaxInputSize",             "16384");
    }

    /**
     * Log available codecs
     */
    private void logCodecs() {
        // Uses the index-based MediaCodecList API and writes one log line per encoder, its name
        // followed by its supported MIME types.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            // skip decoders
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String infoString = "CODEC.NAME=" + codecInfo.getName() + ", CODEC.TYPES=";
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                // Separator goes only between types: with types a and b the line ends in "a, b",
                // and a single type gets no comma.
                if (j != 0) {
                    infoString += ", ";
                }
                infoString += types[j];
            }

            Log.i("Config", infoString);
        }
    }

    /**
     * Static, so the device and codec dump is logged only by the first DeviceConfig created in the
     * process; later instances still fill deviceInfo but skip the logging.
     */
    private static boolean firstLoad = true;

    /**
     * Dump device information
     */
    private void initDeviceInfo() {
        deviceInfo.put("BUILD.ID",                      android.os.Build.ID);
        deviceInfo.put("BUILD.DISPLAY",                 android.os.Build.DISPLAY);
        deviceInfo.put("BUILD.PRODUCT",                 android.os.Build.PRODUCT);
        deviceInfo.put("BUILD.DEVICE",                  android.os.Build.DEVICE);
        deviceInfo.put("BUILD.BOARD",                   android.os.Build.BOARD);
        deviceInfo.put("BUILD.MANUFACTURER",            android.os.Build.MANUFACTURER);
        deviceInfo.put("BUILD.BRAND",                   android.os.Build.BRAND);
        deviceInfo.put("BUILD.MODEL",                   android.os.Build.MODEL);
        deviceInfo.put("BUILD.BOOTLOADER",              android.os.Build.BOOTLOADER);
        deviceInfo.put("BUILD.RADIO",                   android.os.Build.RADIO);
        deviceInfo.put("BUILD.HARDWARE",                android.os.Build.HARDWARE);
        deviceInfo.put("BUILD.SERIAL",                  android.os.Build.SERIAL);
        deviceInfo.put("BUILD.VERSION.INCREMENTAL",     android.os.Build.VERSION.INCREMENTAL);
        deviceInfo.put("BUILD.VERSION.RELEASE",         android.os.Build.VERSION.RELEASE);
        // Stored as a string like every other entry; whenSdkIntAtLeast parses it back to an int.
        deviceInfo.put("BUILD.VERSION.SDK_INT",         String.valueOf(android.os.Build.VERSION.SDK_INT));

        if (firstLoad) {
            // dump device info
            for (String key : deviceInfo.keySet()) {
                Log.i("Config", key + " : " + deviceInfo.get(key));
            }

            // dump encoders info
            logCodecs();

            firstLoad = false;
        }
    }

    /**
     * Initialize matching rules
     */
    private void initRules() {

        // Lollipop or newer: samsung
        final String[] modelsA = {"GT-I95", "SGH-I537", "SGH-I337"};
        // One rule per model prefix; whenContains is a substring test, so "GT-I95" matches a model
        // such as "GT-I9505", and the rule also needs API level 21 (LOLLIPOP) or higher.
        for (String model : modelsA) {
            rules.add(new Rule().
                    whenContains("BUILD.BRAND", "samsung").
                    whenContains("BUILD.MODEL", model).
                    whenSdkIntAtLeast("BUILD.VERSION.SDK_INT", android.os.Build.VERSION_CODES.LOLLIPOP).
                    setModifier(new Modifier() {
                        @Override
                        public void modify(Map<String, String> parameters) {
                            parameters.put("PreviewWidth", "1280");
                            parameters.put("PreviewHeight", "720");
                        }
                    }));
        }

        // KitKat or newer: samsung
        final String[] modelsB = {"SM-G906"};
        // Same preview override for models containing "SM-G906", but from API level 19 (KITKAT)
        // on.
        for (String model : modelsB) {
            rules.add(new Rule().
                    whenContains("BUILD.BRAND", "samsung").
                    whenContains("BUILD.MODEL", model).
                    whenSdkIntAtLeast("BUILD.VERSION.SDK_INT", android.os.Build.VERSION_CODES.KITKAT).
                    setModifier(new Modifier() {
                        @Override
                        public void modify(Map<String, String> parameters) {
                            parameters.put("PreviewWidth", "1280");
                            parameters.put("PreviewHeight", "720");
                        }
                    }));
        }

    }

    /* api */
    public int getPreviewWidth()                { return Integer.parseInt(parameters.get("PreviewWidth")); }
    /**
     * Each int getter parses on every call, so a non-numeric value written by a modifier throws
     * NumberFormatException here, not when the rule ran.
     */
    public int getPreviewHeight()               { return Integer.parseInt(parameters.get("PreviewHeight")); }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; every other value gives
     * false.
     */
    public boolean isUseVbo()                   { return Boolean.parseBoolean(parameters.get("UseVBO")); }

    public String getVideoMimeType()            { return parameters.get("VideoMimeType"); }
    public String getAudioMimeType()            { return parameters.get("AudioMimeType"); }

    public int getAudioSampleRate()             { return Integer.parseInt(parameters.get("AudioSampleRate")); }
    public int getAudioChannelCount()           { return Integer.parseInt(parameters.get("AudioChannelCount")); }
    public int getAudioBitrate()                { return Integer.parseInt(parameters.get("AudioBitrate")); }
    public int getAudioMaxInputSize()           { return Integer.parseInt(parameters.get("AudioMaxInputSize")); }

    public int getVideoBitrate()                { return Integer.parseInt(parameters.get("VideoBitrate")); }
    public int getVideoFramerate()              { return Integer.parseInt(parameters.get("VideoFramerate")); }
    public int getVideoIFrameInterval()         { return Integer.parseInt(parameters.get("VideoIFrameInterval")); }


    /**
     * Invoked by a matching Rule with the live parameter map, which it edits in place.
     */
    public interface Modifier {
        void modify(Map<String, String> parameters);
    }

    /**
     * Configuration condition class
     */
    public static interface Condition {
        /**
         * Tests one requirement against deviceInfo; a Rule combines several with logical AND.
         */
        boolean matches(Map<String, String> deviceInfo);
    }

    /**
     * Configuration rule class
     */
    public class Rule {

        /**
         * Kept in the order the builder methods were called; apply checks them in that order and
         * stops at the first that fails.
         */
        private List<Condition> conditions  = new ArrayList<>();
        /**
         * Null until setModifier; a matching rule without one only logs.
         */
        private Modifier        modifier;

        //***** builder methods *****//
        public Rule whenContains(final String key, final String value) {
            conditions.add(new Condition() {
                @Override
                public boolean matches(Map<String, String> deviceInfo) {
                    // Case-sensitive substring test; if the key is absent or its value is null,
                    // this throws NullPointerException.
                    return deviceInfo.get(key).contains(value);
                }
            });
            return this;
        }

        public Rule whenSdkIntAtLeast(final String key, final int value) {
            conditions.add(new Condition() {
                @Override
                public boolean matches(Map<String, String> deviceInfo) {
                    // Parses the stored string on each check: "21" against value 19 matches, "19"
                    // against 21 does not.
                    int current = Integer.parseInt(deviceInfo.get(key));
                    return current >= value;
                }
            });
            return this;
        }

        public Rule setModifier(Modifier modifier) {
            this.modifier = modifier;
            return this;
        }

        public void apply(Map<String, String> deviceInfo, Map<String, String> parameters) {
            // A rule with no conditions never fires, rather than matching every device.
            if (conditions.isEmpty()) {
                return;
            }

            // check that every condition matches
            for (Condition condition : conditions) {
                if (!condition.matches(deviceInfo)) {
                    return;
                }
            }

            // apply modifier
            if (modifier != null) {
                modifier.modify(parameters);
            }
            else {
                Log.i("Config", "no 'modify parameters callback' specified for a valid matching rule");
            }
        }
    }
}
