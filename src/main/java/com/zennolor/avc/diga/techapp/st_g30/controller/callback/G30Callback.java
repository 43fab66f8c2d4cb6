/*
 * Groups the listener interfaces that hand each device command's outcome back to the caller. Each
 * interface has a single result method taking an android.util.Pair. Its first slot is a
 * G30ErrorResponse and its second is the reply model for that command, so one call carries both
 * outcome slots instead of separate success and failure methods. Which slot is filled is up to
 * whoever calls result. The enclosing class has no members of its own and only serves as a
 * namespace for the interfaces. Each interface has exactly one abstract method, so it can be
 * written as a lambda.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.callback;

import android.util.Pair;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_AccSetting;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DHCP;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_DownloadHistoryContentDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetOperationStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetSetup;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_GetState;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Proxy;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBRestoreList;

/**
 * Define callback for request and receive data.
 */
public class G30Callback {

    /**
     * Base callback.
     */
    public interface G30CallBackRes_Base {
        /**
         * Used where only the common G30Res_Base reply is needed. Read pair.first and pair.second
         * directly: android.util.Pair exposes them as public final fields and accepts null in
         * either.
         */
        void result(Pair<G30ErrorResponse, G30Res_Base> result);
    }

    /**
     * Get data status request/receive callback.
     */
    public interface G30CallBackResponse_Status {
        /**
         * The second slot is typed as G30Response_Status, so an implementation reads its fields
         * without casting.
         */
        void result(Pair<G30ErrorResponse, G30Response_Status> result);
    }

    /**
     * Proxy request/receive callback.
     */
    public interface G30CallbackResponse_Proxy {
        void result(Pair<G30ErrorResponse, G30Response_Proxy> result);
    }

    /**
     * DHCP request/receive callback.
     */
    public interface G30CallbackResponse_DHCP {
        void result(Pair<G30ErrorResponse, G30Response_DHCP> result);
    }

    /**
     * get setup information request/receive callback.
     */
    public interface G30CallbackResponse_GetSetup {
        void result(Pair<G30ErrorResponse, G30Response_GetSetup> result);
    }

    /**
     * get CD Acc/no Acc information request/receive callback.
     */
    public interface G30CallbackResponse_AccSetting {
        void result(Pair<G30ErrorResponse, G30Response_AccSetting> result);
    }

    /**
     * get state request/receive callback.
     */
    public interface G30CallbackResponse_GetState {
        /**
         * Kept separate from G30CallbackResponse_GetOperationStatus below because the two carry
         * different reply types.
         */
        void result(Pair<G30ErrorResponse, G30Response_GetState> result);
    }

    /**
     * get get_operation_status request/receive callback.
     */
    public interface G30CallbackResponse_GetOperationStatus {
        void result(Pair<G30ErrorResponse, G30Response_GetOperationStatus> result);
    }

    /**
     * Progress status request/receive callback.
     */
    public interface G30CallbackResponse_ProgressStatus {
        void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> result);
    }

    /**
     * Track info request/receive callback.
     */
    public interface G30CallbackResponse_TrackInfo {
        void result(Pair<G30ErrorResponse, G30Response_TrackInfo> result);
    }

    /**
     * Ripping CD track info request/receive callback.
     */
    public interface G30CallbackResponseRipingCD_TrackInfo {
        /**
         * Distinct from G30CallbackResponse_TrackInfo: this one carries
         * G30Response_RipingCD_TrackInfo, so the two listeners cannot be swapped.
         */
        void result(Pair<G30ErrorResponse, G30Response_RipingCD_TrackInfo> result);
    }

    /**
     * USB info request/receive callback.
     */
    public interface G30CallbackResponse_USBInfo {
        void result(Pair<G30ErrorResponse, G30Response_USBInfo> result);
    }

    /**
     * USB info Restore list request/receive callback.
     */
    public interface G30CallbackResponse_USBRestoreList {
        /**
         * Carries the restore list model, while the next interface carries the separate
         * G30Response_USBBackupRestoreInfo type.
         */
        void result(Pair<G30ErrorResponse, G30Response_USBRestoreList> result);
    }

    /**
     * USB get_backup_restore_info request/receive callback.
     */
    public interface G30CallbackResponse_USBBackupRestoreInfo {
        void result(Pair<G30ErrorResponse, G30Response_USBBackupRestoreInfo> result);
    }

    /**
     * DownloadHistoryContentDetail request/receive callback.
     */
    public interface G30CallbackResponse_DownloadHistoryContentDetail {
        /**
         * Takes the detail model, while G30CallbackResponse_DownloadHistoryContent below takes the
         * separate G30Response_DownloadHistoryContent type.
         */
        void result(Pair<G30ErrorResponse, G30Response_DownloadHistoryContentDetail> result);
    }

    /**
     * DownloadHistoryContent request/receive callback.
     */
    public interface G30CallbackResponse_DownloadHistoryContent {
        void result(Pair<G30ErrorResponse, G30Response_DownloadHistoryContent> result);
    }

    /**
     * USB browse content request/receive callback.
     */
    public interface G30CallbackResponse_USBBrowseContent {
        void result(Pair<G30ErrorResponse, G30Response_USBBrowseContent> result);
    }


    /******************* Riping CD ***********/
    public interface G30CallbackResponse_RipingCD_status {
        /**
         * The interface name ends in lowercase "status", unlike its neighbours; implementations
         * must use it exactly as written.
         */
        void result(Pair<G30ErrorResponse, G30Response_RipingCD_Status> result);
    }

    /**
     * Delivers the ripping CD album list in the second slot of the pair.
     */
    public interface G30CallbackResponse_RipingCD_AlbumList {
        void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumList> result);
    }

    /**
     * Delivers one album's detail model in the second slot of the pair.
     */
    public interface G30CallbackResponse_RipingCD_AlbumDetail {
        void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumDetail> result);
    }
    /**
     * Delivers the album jacket reply in the second slot of the same Pair shape used by every
     * other listener here.
     */
    public interface G30CallbackResponse_RipingCD_AlbumJacket {
        void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> result);
    }
}
