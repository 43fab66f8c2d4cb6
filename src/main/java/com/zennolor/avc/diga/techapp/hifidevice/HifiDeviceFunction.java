/*
 * Static lookup tables give, for each device model, its input selectors, setting categories,
 * volume range and step, timer sources and setting functions. Each query scans its table in order,
 * compares models by identity and returns data from the first match. Unknown or null models get a
 * fixed fallback, which differs by method: null, an empty list, or a default number. Feature
 * availability works differently: setModelFunction resets twenty shared static flags and then sets
 * those listed for the connected device's model, and the is* getters only read those flags. A
 * caller must therefore run setModelFunction after a device connects and before it queries any
 * getter.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.device.TechnicsDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and never create an instance. Tables
 * are only read after class initialisation, while the feature flags change on each
 * setModelFunction call.
 */
public class HifiDeviceFunction {
    private static final boolean LOGTAG = true;

    /**
     * When true, both getSelectors overloads return an empty list for the eleven C500, C550 and
     * G30AMP models. They do this before consulting the table. Other models are unaffected. It
     * starts as false.
     */
    private static boolean sIsNotDisplaySelector;

    /**
     * Pairs one model with its selectors in declaration order. Arrays.asList gives a fixed-size
     * list backed by the varargs array, so add or remove on it would throw. The public
     * getSelectors methods copy it before handing it out or filtering it.
     */
    private static class ModelSelector {
        Model mmModel;
        List<Selector> mmSelectors;

        private ModelSelector(Model model, Selector... selectors){
            mmModel = model;
            mmSelectors =  Arrays.asList(selectors);
        }

        public Model getModel(){
            return mmModel;
        }
        public List<Selector> getSelectors(){
            return mmSelectors;
        }
    }

    /**
     * Order within each entry is the order callers receive. For example, C500 yields CD, USB, PC,
     * OPT. A lookup stops at the first entry for a model, so a second entry for the same model
     * would never be reached. Every C700-family and R1, R1PP and R1E entry lists only USB.
     */
    private static ModelSelector[] ModelSelectors = new ModelSelector[]{
            new ModelSelector(Model.C700,   Selector.USB),
            new ModelSelector(Model.C700PP,   Selector.USB),
            new ModelSelector(Model.C700EG,   Selector.USB),
            new ModelSelector(Model.C700EB,   Selector.USB),
            new ModelSelector(Model.C700PU,   Selector.USB),
            new ModelSelector(Model.R1,   Selector.USB),
            new ModelSelector(Model.R1PP,   Selector.USB),
            new ModelSelector(Model.R1E,   Selector.USB),
            new ModelSelector(Model.C500,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C500PP,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C500EG,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C500EB,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C500GN,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C550EG,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.C550EB,   Selector.CD, Selector.USB, Selector.PC, Selector.OPT),
            new ModelSelector(Model.G30AMP,   Selector.COAX1, Selector.COAX2, Selector.OPT, Selector.USB, Selector.PC, Selector.LINE, Selector.PHONO),
            new ModelSelector(Model.G30AMPPP, Selector.COAX1, Selector.COAX2, Selector.OPT, Selector.USB, Selector.PC, Selector.LINE, Selector.PHONO),
            new ModelSelector(Model.G30AMPEG, Selector.COAX1, Selector.COAX2, Selector.OPT, Selector.USB, Selector.PC, Selector.LINE, Selector.PHONO),
            new ModelSelector(Model.G30AMPEB, Selector.COAX1, Selector.COAX2, Selector.OPT, Selector.USB, Selector.PC, Selector.LINE, Selector.PHONO),
            new ModelSelector(Model.C700DE,   Selector.USB, Selector.PC),
            new ModelSelector(Model.R1AE,   Selector.USB, Selector.PC, Selector.COAX1, Selector.COAX2, Selector.OPT, Selector.LINE),
            new ModelSelector(Model.C70,   Selector.CD, Selector.USB, Selector.OPT, Selector.AUX),
            new ModelSelector(Model.C70PP,   Selector.CD, Selector.USB, Selector.OPT, Selector.AUX),
            new ModelSelector(Model.C70EG,   Selector.CD, Selector.USB, Selector.OPT, Selector.AUX),
            new ModelSelector(Model.C70EB,   Selector.CD, Selector.USB, Selector.OPT, Selector.AUX)
    };

    /**
     * Same pattern as ModelSelector, but for setting categories. Here the fixed-size list is
     * returned to callers as is and is not copied.
     */
    private static class ModelSetting {
        Model mModel;
        List<Setting> mSettings;

        private ModelSetting(Model model, Setting... settings){
            mModel = model;
            mSettings =  Arrays.asList(settings);
        }

        public Model getModel(){
            return mModel;
        }
        public List<Setting> getSetting(){
            return mSettings;
        }
    }

    /**
     * The C700, C700PP, C700EG, C700EB, C700PU, R1, R1PP and R1E models have no entry, so
     * getSettings returns null for them. Only the C70 family lists SPACE_TUNE. The C500 entries
     * are the only ones without SOUND.
     */
    private static ModelSetting[] ModelSettings = new ModelSetting[]{
            new ModelSetting(Model.C500, Setting.POWER, Setting.TONECONTROL, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C500PP, Setting.POWER, Setting.TONECONTROL, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C500EG, Setting.POWER, Setting.TONECONTROL, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C500EB, Setting.POWER, Setting.TONECONTROL, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C500GN, Setting.POWER, Setting.TONECONTROL, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C550EG, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C550EB, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.G30AMP, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.G30AMPPP, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.G30AMPEG, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.G30AMPEB, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C700DE, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.R1AE, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C70, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.SPACE_TUNE, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C70PP, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.SPACE_TUNE, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C70EG, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.SPACE_TUNE, Setting.NETWORK, Setting.SYSTEM),
            new ModelSetting(Model.C70EB, Setting.POWER, Setting.TONECONTROL, Setting.SOUND, Setting.SPACE_TUNE, Setting.NETWORK, Setting.SYSTEM)
    };

    /**
     * Holds a model's highest volume value and the increment between steps. Both are set once in
     * the constructor and only read afterwards.
     */
    private static class ModelVolume {
        private Model mModel;
        private int mVolumeMax;
        private int mVolumeStep;

        private ModelVolume(Model model, int volumeMax, int volumeStep) {
            mModel = model;
            mVolumeMax = volumeMax;
            mVolumeStep = volumeStep;
        }

        public Model getModel() {
            return mModel;
        }

        public int getVolumeMax() {
            return mVolumeMax;
        }

        public int getVolumeStep() {
            return mVolumeStep;
        }
    }

    /**
     * Entries use one of two pairs: 199 with step 2, or 100 with step 1. For example, C500 gives a
     * maximum of 100 with step 1, and G30AMP gives 199 with step 2. A model missing here gets the
     * getters' fallback of 199 with step 1, which matches neither pair.
     */
    private static ModelVolume[] ModelVolumes = new ModelVolume[]{
            new ModelVolume(Model.C700,   199, 2),
            new ModelVolume(Model.C700PP,   199, 2),
            new ModelVolume(Model.C700EG,   199, 2),
            new ModelVolume(Model.C700EB,   199, 2),
            new ModelVolume(Model.C700PU,   199, 2),
            new ModelVolume(Model.R1,   199, 2),
            new ModelVolume(Model.R1PP,   199, 2),
            new ModelVolume(Model.R1E,   199, 2),
            new ModelVolume(Model.C500,   100, 1),
            new ModelVolume(Model.C500PP,   100, 1),
            new ModelVolume(Model.C500EG,   100, 1),
            new ModelVolume(Model.C500EB,   100, 1),
            new ModelVolume(Model.C500GN,   100, 1),
            new ModelVolume(Model.C550EG,   100, 1),
            new ModelVolume(Model.C550EB,   100, 1),
            new ModelVolume(Model.G30AMP,   199, 2),
            new ModelVolume(Model.G30AMPPP, 199, 2),
            new ModelVolume(Model.G30AMPEG, 199, 2),
            new ModelVolume(Model.G30AMPEB, 199, 2),
            new ModelVolume(Model.C700DE,   199, 2),
            new ModelVolume(Model.R1AE,   199, 2),
            new ModelVolume(Model.C70,   100, 1),
            new ModelVolume(Model.C70PP,   100, 1),
            new ModelVolume(Model.C70EG,   100, 1),
            new ModelVolume(Model.C70EB,   100, 1)
    };

    /**
     * An empty or null string returns null without calling Model.getModel. Any other string is
     * passed to Model.getModel, and its result, possibly null, is returned unchanged.
     */
    public static Model getModel(String strModel){
        Model ret = null;
        if (TextUtils.isEmpty(strModel)) {
            return ret;
        }
        ret = Model.getModel(strModel);
        return ret;
    }

    /**
     * Results fall into three cases. A null model returns null. A model hidden by
     * sIsNotDisplaySelector returns an empty list. A model found in the table returns a fresh
     * ArrayList copy, which the caller may change without touching the table. A model with no
     * table entry returns null, so callers must tell null apart from empty.
     */
    public static List<Selector> getSelectors(Model model) {
        if (model == null) {
            return null;
        }
        // Exactly eleven models are tested here: the five C500 variants, C550EG, C550EB and the
        // four G30AMP variants. C70, C700DE, R1AE and the C700/R1 families still return their
        // selectors when the flag is set.
        if (    sIsNotDisplaySelector == true &&
                (model == Model.C500 || model == Model.C500PP || model == Model.C500EG || model == Model.C500EB || model == Model.C500GN || model == Model.C550EG || model == Model.C550EB ||
                        model == Model.G30AMP || model == Model.G30AMPPP || model == Model.G30AMPEG || model == Model.G30AMPEB)) {
            List<Selector> ret = new ArrayList<Selector>();
            return ret;
        }

        // Linear scan by identity. The copy made on a match is what keeps the shared table
        // unchanged.
        for (ModelSelector modelSelector : ModelSelectors) {
            if (modelSelector.getModel() == model) {
                List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                return ret;
            }
        }
        return null;
    }

    /**
     * Picks a branch by model family, with USB and CD removed on request. The C700/R1 families
     * ignore excludeUsbCd. The C500, C550 and G30AMP models, and any model whose getVer is 3 or 4,
     * drop USB and CD when it is true. Models of any other version return null even if the table
     * lists them. For example, C500 with excludeUsbCd true gives PC, OPT, and with false gives CD,
     * USB, PC, OPT.
     */
    public static List<Selector> getSelectors(boolean excludeUsbCd, Model model) {
        if (model == null) {
            return null;
        }
        // The same eleven-model hiding rule as the single-argument overload, checked before any
        // filtering.
        if (    sIsNotDisplaySelector == true &&
                (model == Model.C500 || model == Model.C500PP || model == Model.C500EG || model == Model.C500EB || model == Model.C500GN || model == Model.C550EG || model == Model.C550EB ||
                        model == Model.G30AMP || model == Model.G30AMPPP || model == Model.G30AMPEG || model == Model.G30AMPEB)) {
            List<Selector> ret = new ArrayList<Selector>();
            return ret;
        }
        // These eight models always get their full copy, which per the table is just USB.
        // excludeUsbCd is not consulted, so the result keeps USB even when the caller asks for its
        // exclusion.
        if (    model == Model.C700    || model == Model.C700PP   ||
                model == Model.C700EG  || model == Model.C700EB   ||
                model == Model.C700PU  ||
                model == Model.R1      || model == Model.R1PP     || model == Model.R1E ) {
            for (ModelSelector modelSelector : ModelSelectors) {
                if (modelSelector.getModel() == model) {
                    List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                    return ret;
                }
            }
            return null;
        } else if
        (   model == Model.C500 || model == Model.C500PP || model == Model.C500EG || model == Model.C500EB || model == Model.C500GN || model == Model.C550EG || model == Model.C550EB ||
                model == Model.G30AMP || model == Model.G30AMPPP || model == Model.G30AMPEG || model == Model.G30AMPEB) {
            for (ModelSelector modelSelector : ModelSelectors) {
                // The flag is re-tested on each loop pass, but it cannot change during the loop,
                // so only the model match decides when the method returns.
                if (excludeUsbCd) {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        // List.remove(Object) drops the first equal element and does nothing if it
                        // is absent. G30AMP has no CD, so COAX1, COAX2, OPT, USB, PC, LINE, PHONO
                        // becomes COAX1, COAX2, OPT, PC, LINE, PHONO. Removing from the copy
                        // leaves the table intact.
                        ret.remove(Selector.USB); ret.remove(Selector.CD);
                        return ret;
                    }
                } else {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        return ret;
                    }
                }
            }
            return null;
        } else if (model.getVer() == 3) {
            for (ModelSelector modelSelector : ModelSelectors) {
                if (excludeUsbCd) {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        ret.remove(Selector.USB); ret.remove(Selector.CD);
                        return ret;
                    }
                } else {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        return ret;
                    }
                }
            }
            return null;
        } else if (model.getVer() == 4) {
            for (ModelSelector modelSelector : ModelSelectors) {
                if (excludeUsbCd) {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        ret.remove(Selector.USB); ret.remove(Selector.CD);
                        return ret;
                    }
                } else {
                    if (modelSelector.getModel() == model) {
                        List<Selector> ret = new ArrayList<Selector>(modelSelector.getSelectors());
                        return ret;
                    }
                }
            }
            return null;
        } else {
        // Any other version, or a model with no matching branch, returns null regardless of
        // excludeUsbCd.
        return null;
        }
    }

    /**
     * Unlike getSelectors, this returns the table's own fixed-size list, not a copy. A caller's
     * set would alter the shared table, and add or remove throws UnsupportedOperationException.
     * Returns null for a null or unlisted model.
     */
    public static List<Setting> getSettings(Model model) {
        if (model == null) {
            return null;
        }
        for (ModelSetting modelSetting : ModelSettings) {
            if (modelSetting.getModel() == model) {
                List<Setting> ret = modelSetting.getSetting();
                return ret;
            }
        }
        return null;
    }

    /**
     * Null and unlisted models both fall back to 199, so callers cannot tell a missing entry from
     * a real maximum of 199.
     */
    public static int getVolumeMax(Model model) {
        if (model == null) {
            return 199;
        }
        for (ModelVolume modelVolume : ModelVolumes) {
            if (modelVolume.getModel() == model) {
                return modelVolume.getVolumeMax();
            }
        }
        return 199;
    }

    /**
     * The fallback step is 1, even though every table entry with a maximum of 199 uses step 2. An
     * unlisted model therefore gets 199 with step 1.
     */
    public static int getVolumeStep(Model model) {
        if (model == null) {
            return 1;
        }
        for (ModelVolume modelVolume : ModelVolumes) {
            if (modelVolume.getModel() == model) {
                return modelVolume.getVolumeStep();
            }
        }
        return 1;
    }

    /**
     * Same pattern as ModelSelector, for the sources a timer may use. The list is fixed-size and
     * is copied by getTimerSelector before callers see it.
     */
    private static class ModelTimerSelector {
        Model mmModel;
        List<TimerData.TimerSelector> mmSelectors;

        ModelTimerSelector(Model model, TimerData.TimerSelector... selectors){
            mmModel = model;
            mmSelectors =  Arrays.asList(selectors);
        }

        Model getModel(){
            return mmModel;
        }
        List<TimerData.TimerSelector> getSelectors(){
            return mmSelectors;
        }
    }

    /**
     * Only the four C70 models have timer sources. C70 and C70PP start with FM and AM, while C70EG
     * and C70EB start with DAB and FM. All four end with CD, USB and FAV1 to FAV5.
     */
    private static final ModelTimerSelector[] ModelTimerSelectors = new ModelTimerSelector[]{
            new ModelTimerSelector(Model.C70,
                    TimerData.TimerSelector.FM, TimerData.TimerSelector.AM, TimerData.TimerSelector.CD, TimerData.TimerSelector.USB,
                    TimerData.TimerSelector.FAV1, TimerData.TimerSelector.FAV2, TimerData.TimerSelector.FAV3,
                    TimerData.TimerSelector.FAV4, TimerData.TimerSelector.FAV5)
            ,new ModelTimerSelector(Model.C70PP,
                    TimerData.TimerSelector.FM, TimerData.TimerSelector.AM, TimerData.TimerSelector.CD, TimerData.TimerSelector.USB,
                    TimerData.TimerSelector.FAV1, TimerData.TimerSelector.FAV2, TimerData.TimerSelector.FAV3,
                    TimerData.TimerSelector.FAV4, TimerData.TimerSelector.FAV5)
            ,new ModelTimerSelector(Model.C70EG,
                    TimerData.TimerSelector.DAB, TimerData.TimerSelector.FM, TimerData.TimerSelector.CD, TimerData.TimerSelector.USB,
                    TimerData.TimerSelector.FAV1, TimerData.TimerSelector.FAV2, TimerData.TimerSelector.FAV3,
                    TimerData.TimerSelector.FAV4, TimerData.TimerSelector.FAV5)
            ,new ModelTimerSelector(Model.C70EB,
                    TimerData.TimerSelector.DAB, TimerData.TimerSelector.FM, TimerData.TimerSelector.CD, TimerData.TimerSelector.USB,
                    TimerData.TimerSelector.FAV1, TimerData.TimerSelector.FAV2, TimerData.TimerSelector.FAV3,
                    TimerData.TimerSelector.FAV4, TimerData.TimerSelector.FAV5)
    };

    /**
     * Never returns null. A null or unlisted model, for example G30AMP, yields a new empty list,
     * and a match yields a fresh copy the caller may change.
     */
    public static List<TimerData.TimerSelector> getTimerSelector(Model model) {
        if (model == null) {
            return new ArrayList<TimerData.TimerSelector>();
        }
        for (ModelTimerSelector modelTimerSelector : ModelTimerSelectors) {
            if (modelTimerSelector.getModel() == model) {
                List<TimerData.TimerSelector> ret = new ArrayList<TimerData.TimerSelector>(modelTimerSelector.getSelectors());
                return ret;
            }
        }
        return new ArrayList<TimerData.TimerSelector>();
    }

    /**
     * Shared feature flags, written only by setModelFunction and read by the is* getters. All are
     * false until the first call and describe only the most recently passed device.
     */
    private static boolean mIsMqa = false;
    private static boolean mIsLapc = false;
    private static boolean mIsDirect_ReMaster = false;
    private static boolean mIsDigitalOutput = false;
    private static boolean mIsAnalogOutput = false;
    private static boolean mIsWifiStatus = false;
    private static boolean mIsAttenuatorLine1 = false;
    private static boolean mIsAttenuatorPhono = false;
    private static boolean mIsIllumination = false;
    private static boolean mIsBeep = false;
    private static boolean mIsSpotify = false;
    private static boolean mIsSpaceEq = false;
    private static boolean mIsLanguage = false;
    private static boolean mIsAttenuatorLine2 = false;
    private static boolean mIsDigitalLink = false;
    private static boolean mIsClockDisplay = false;
    private static boolean mIsTimer = false;
    private static boolean mIsPowerStatus = false;
    private static boolean mIsNetworkStandby = false;
    private static boolean mIsTouchSwitch = false;

    /**
     * Pairs a model with the setting functions it offers. The list is fixed-size and only iterated
     * by setModelFunction.
     */
    private static class ModelFunction {
        Model mModel;
        List<SettingFunction> mFunction;

        private ModelFunction(Model model, SettingFunction... function){
            mModel = model;
            mFunction =  Arrays.asList(function);
        }

        public Model getModel(){
            return mModel;
        }
        public List<SettingFunction> getFunction(){
            return mFunction;
        }
    }

    /**
     * The C700 and R1 family models with no entry here leave every flag false. Only the PP
     * variants of C500, G30AMP and C70 list SETUP_LANGUAGE. MQA and ATTENUATORPHONO appear here
     * but are still gated by device checks in setModelFunction.
     */
    private static ModelFunction[] sModelFunction = new ModelFunction[]{
            new ModelFunction(Model.C500,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),
            new ModelFunction(Model.C500EG,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),
            new ModelFunction(Model.C500EB,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),
            new ModelFunction(Model.C500GN,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),
            new ModelFunction(Model.C500PP,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP,
                    SettingFunction.SETUP_LANGUAGE),
            new ModelFunction(Model.C550EG,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),
            new ModelFunction(Model.C550EB,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP),

            new ModelFunction(Model.G30AMP,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SOUND_MQA,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_NETWORKSTANDBY,

                    SettingFunction.SETUP_ATTENUATORLINE,
                    SettingFunction.SETUP_ATTENUATORPHONO),
            new ModelFunction(Model.G30AMPEG,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SOUND_MQA,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_NETWORKSTANDBY,

                    SettingFunction.SETUP_ATTENUATORLINE,
                    SettingFunction.SETUP_ATTENUATORPHONO),
            new ModelFunction(Model.G30AMPEB,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SOUND_MQA,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_NETWORKSTANDBY,

                    SettingFunction.SETUP_ATTENUATORLINE,
                    SettingFunction.SETUP_ATTENUATORPHONO),
            new ModelFunction(Model.G30AMPPP,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_LAPC,
                    SettingFunction.SOUND_MQA,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_NETWORKSTANDBY,

                    SettingFunction.SETUP_ATTENUATORLINE,
                    SettingFunction.SETUP_ATTENUATORPHONO,
                    SettingFunction.SETUP_LANGUAGE),

            new ModelFunction(Model.C700DE,
                    SettingFunction.SOUND_MQA,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_BEEP,

                    SettingFunction.SETUP_DIGITALOUTPUT,
                    SettingFunction.SETUP_ANALOGOUTPUT),

            new ModelFunction(Model.R1AE,
                    SettingFunction.SOUND_DIRECT_REMASTER,
                    SettingFunction.SETUP_ATTENUATORLINE2,

                    SettingFunction.SETUP_DIGITALOUTPUT,
                    SettingFunction.SETUP_ANALOGOUTPUT,
                    SettingFunction.SETUP_DIGITALLINK),

            new ModelFunction(Model.C70,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_POWERSTATUS,
                    SettingFunction.SOUND_SPACEEQ,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_TOUCHSWITCH,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP,
                    SettingFunction.PLAYING_SPOTIFY,
                    SettingFunction.SETUP_TIMER,
                    SettingFunction.SETUP_CLOCKDISPLAY),
            new ModelFunction(Model.C70EG,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_POWERSTATUS,
                    SettingFunction.SOUND_SPACEEQ,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_TOUCHSWITCH,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP,
                    SettingFunction.PLAYING_SPOTIFY,
                    SettingFunction.SETUP_TIMER,
                    SettingFunction.SETUP_CLOCKDISPLAY),
            new ModelFunction(Model.C70EB,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_POWERSTATUS,
                    SettingFunction.SOUND_SPACEEQ,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_TOUCHSWITCH,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP,
                    SettingFunction.PLAYING_SPOTIFY,
                    SettingFunction.SETUP_TIMER,
                    SettingFunction.SETUP_CLOCKDISPLAY),
            new ModelFunction(Model.C70PP,
                    SettingFunction.NETWORK_WIFISTATUS,
                    SettingFunction.SOUND_POWERSTATUS,
                    SettingFunction.SOUND_SPACEEQ,
                    SettingFunction.SETUP_NETWORKSTANDBY,
                    SettingFunction.SETUP_TOUCHSWITCH,
                    SettingFunction.SETUP_ILLUMINATION,
                    SettingFunction.SETUP_BEEP,
                    SettingFunction.PLAYING_SPOTIFY,
                    SettingFunction.SETUP_TIMER,
                    SettingFunction.SETUP_CLOCKDISPLAY,

                    SettingFunction.SETUP_LANGUAGE)
    };


    /**
     * Clears all twenty flags first, so features of a previously connected device never carry
     * over. It then scans every table entry; the loop has no break, so duplicate entries for one
     * model would combine their functions. Each listed function sets its flag, except SOUND_MQA
     * and SETUP_ATTENUATORPHONO, which also need the device's own check. For example, a G30AMP
     * whose isMqa is false ends with LAPC, DIRECT_REMASTER, WIFISTATUS and NETWORKSTANDBY true but
     * MQA false.
     */
    public static void setModelFunction(TechnicsDevice connectedDevice){
        mIsLapc = false;
        mIsMqa = false;
        mIsDigitalOutput = false;
        mIsDirect_ReMaster = false;
        mIsAnalogOutput = false;
        mIsWifiStatus = false;
        mIsAttenuatorLine1 = false;
        mIsAttenuatorPhono = false;
        mIsIllumination = false;
        mIsBeep = false;
        mIsSpotify = false;
        mIsSpaceEq = false;
        mIsLanguage = false;
        mIsAttenuatorLine2 = false;
        mIsClockDisplay = false;
        mIsTimer = false;
        mIsPowerStatus = false;
        mIsDigitalLink = false;
        mIsNetworkStandby = false;
        mIsTouchSwitch = false;

        // The reset runs before this check, so passing null leaves every flag false rather than
        // keeping the last device's values.
        if(connectedDevice == null){
            return;
        }
        Model model = connectedDevice.getModel();

        for (ModelFunction modelFunction : sModelFunction) {
            if (modelFunction.getModel() == model) {
               // Each function matches at most one branch of the chain. A function value with no
               // branch is ignored and sets no flag.
               for (SettingFunction function : modelFunction.getFunction()) {
                   if (function == SettingFunction.SOUND_LAPC) {
                       mIsLapc = true;
                   } else if (function == SettingFunction.SETUP_DIGITALOUTPUT) {
                       mIsDigitalOutput = true;
                   } else if (function == SettingFunction.SOUND_MQA) {
                       // Listing SOUND_MQA for the model is not enough: the flag turns on only if
                       // the connected device itself reports MQA, so two devices of one model can
                       // differ.
                       if (connectedDevice.isMqa()) {
                           mIsMqa = true;
                       }
                   } else if (function == SettingFunction.SOUND_DIRECT_REMASTER) {
                       mIsDirect_ReMaster = true;
                   } else if (function == SettingFunction.SETUP_ANALOGOUTPUT) {
                       mIsAnalogOutput = true;
                   } else if (function == SettingFunction.SETUP_ATTENUATORLINE) {
                       mIsAttenuatorLine1 = true;
                   } else if (function == SettingFunction.SETUP_ATTENUATORPHONO) {
                       // Like MQA, PHONO attenuation needs both the model entry and the device's
                       // own isAttenuator_PHONO result.
                       if (connectedDevice.isAttenuator_PHONO()) {
                           mIsAttenuatorPhono = true;
                       }
                   } else if (function == SettingFunction.SETUP_ILLUMINATION) {
                       mIsIllumination = true;
                   } else if (function == SettingFunction.SETUP_BEEP) {
                       mIsBeep = true;
                   } else if (function == SettingFunction.PLAYING_SPOTIFY) {
                       mIsSpotify = true;
                   } else if (function == SettingFunction.SOUND_SPACEEQ) {
                       mIsSpaceEq = true;
                   } else if (function == SettingFunction.NETWORK_WIFISTATUS) {
                       mIsWifiStatus = true;
                   } else if (function == SettingFunction.SETUP_LANGUAGE) {
                       mIsLanguage = true;
                   } else if (function == SettingFunction.SETUP_ATTENUATORLINE2) {
                       mIsAttenuatorLine2 = true;
                   } else if (function == SettingFunction.SETUP_CLOCKDISPLAY) {
                       mIsClockDisplay = true;
                   } else if (function == SettingFunction.SETUP_TIMER) {
                       mIsTimer = true;
                   } else if (function == SettingFunction.SOUND_POWERSTATUS) {
                       mIsPowerStatus = true;
                   } else if (function == SettingFunction.SETUP_NETWORKSTANDBY) {
                       mIsNetworkStandby = true;
                   } else if (function == SettingFunction.SETUP_TOUCHSWITCH) {
                       mIsTouchSwitch = true;
                   } else if (function == SettingFunction.SETUP_DIGITALLINK) {
                       mIsDigitalLink = true;
                   }
               }
            }
        }
    }

    /**
     * Each getter returns the flag as last set by setModelFunction. Before any call it returns
     * false, and it does not query the device itself.
     */
    public static boolean isMqa() {
        return mIsMqa;
    }

    public static boolean isLapc() {
        return mIsLapc;
    }

    public static boolean isDirect_ReMaster() {
        return mIsDirect_ReMaster;
    }

    public static boolean isDigitalOutput() {
        return mIsDigitalOutput;
    }

    public static boolean isIllumination() {
        return mIsIllumination;
    }

    public static boolean isBeep() {
        return mIsBeep;
    }

    public static boolean isSpotify() {
        return mIsSpotify;
    }

    public static boolean isSpaceEq() {
        return mIsSpaceEq;
    }

    /**
     * True only for the four G30AMP models, from SETUP_ATTENUATORLINE. SETUP_ATTENUATORLINE2,
     * listed only for R1AE, drives isAttenuatorLine2 instead.
     */
    public static boolean isAttenuatorLine1() {
        return mIsAttenuatorLine1;
    }

    public static boolean isAttenuatorPhono() {
        return mIsAttenuatorPhono;
    }

    public static boolean isAnalogOutput() {
        return mIsAnalogOutput;
    }

    public static boolean isWifiStatus() {
        return mIsWifiStatus;
    }

    public static boolean isLanguage() {
        return mIsLanguage;
    }

    public static boolean isAttenuatorLine2() {
        return mIsAttenuatorLine2;
    }

    /**
     * The one-line getters below follow the same rule: each reports the last setModelFunction
     * result.
     */
    public static boolean isDigitalLink() {return mIsDigitalLink;}

    public static boolean isClockDisplay() {return mIsClockDisplay;}

    public static boolean isTimer() {return mIsTimer;}

    public static boolean isPowerStatus() {return mIsPowerStatus;}

    public static boolean isNetworkStandby() {return mIsNetworkStandby;}

    public static boolean isTouchSwitch() {return mIsTouchSwitch;}
}
