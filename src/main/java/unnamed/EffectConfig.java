/*
 * Holds the settings of one effect: where its files live, face-count limits, version, id, title,
 * type name, image variant and device config. getPath, getModelPath and getContext return null
 * until init has run. Equality and hashing depend only on filterId, so two configs with the same
 * id count as the same effect, and FaceEffect takes over this rule.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

@SuppressWarnings({"WeakerAccess", "DefaultFileTemplate", "SameParameterValue"})
public class EffectConfig {
    public EffectConfig() {
    }

    // _path must be non-null. A missing trailing slash is added, so effects/a becomes effects/a/,
    // and both path and the resolved modelPath are built from the slashed form.
    public void init(Context _context, String _path, boolean isAsset) {
        context = _context;
        //sanitize path (add '/')
        if (!_path.endsWith("/")) {
            _path = _path + "/";
        }
        path = _path;
        local = isAsset;
        modelPath = MasquesHelper.resolveAssetDir(isAsset, _path);
    }

    public Context getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    public String getModelPath() {
        return modelPath;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    public void setMaxFaces(int value) {
        this.maxFaces = value;
    }

    public int getMinFaces() {
        return minFaces;
    }

    public void setMinFaces(int value) {
        minFaces = value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int value) {
        version = value;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String value) {
        filterId = value;
    }

    @Override
    public int hashCode() {
        return filterId != null ? filterId.hashCode() : 0;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean value) {
        mirrored = value;
    }

    public String getTitle() {
        // Never returns null; an unset title reads as the empty string, so putEffect always writes
        // a non-null title.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public InfoMessage getEffectType() {
        return effectType;
    }

    public void setEffectType(InfoMessage effectType) {
        this.effectType = effectType;
    }

    public String getEffectTypeName()
    {
        return effectTypeName;
    }

    public void setEffectTypeName(String effectTypeName)
    {
        this.effectTypeName = effectTypeName;
        // A null or empty name maps to NONE. Any other value must match an InfoMessage constant
        // name exactly, or Enum.valueOf throws IllegalArgumentException after the name field has
        // already been set.
        setEffectType(TextUtils.isEmpty(this.effectTypeName) ? InfoMessage.NONE : InfoMessage.valueOf(this.effectTypeName));
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    public FaceMode getFaceMode() {
        // Any limit above one gives TWO_FACES, so maxFaces 3 also yields TWO_FACES, and 1 or less
        // gives NONE.
        return getMaxFaces() > 1 ? FaceMode.TWO_FACES : FaceMode.NONE;
    }

    public ImageSpec getVariant() {
        return variant;
    }

    public void setVariant(ImageSpec variant) {
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EffectConfig config = (EffectConfig) o;

        // Configs with a null filterId are equal only to other configs whose filterId is null.
        return filterId != null ? filterId.equals(config.filterId) : config.filterId == null;

    }

    private Context context;
    private String path;
    private String modelPath;
    private boolean local;

    private boolean enabled;
    private boolean mirrored;
    // Unless set otherwise, an effect supports exactly one face and is at version 1.
    private int minFaces = 1;
    private int maxFaces = 1;
    private String title;
    private int version = 1;
    private String filterId;
    private InfoMessage effectType;
    private String effectTypeName;
    private ImageSpec variant;
    private DeviceConfig deviceConfig;
}
