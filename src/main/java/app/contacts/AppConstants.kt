package app.contacts

object AppConstants {
    object NotificationIds {
        /**
         * The backup workers' notification ids: one for the progress and one for the result of
         * each backup type. The values are not in the order of the names.
         */
        object NotificationIdValues {
            val calendarProgress = 1051
            val calendarResult = 1055
            val callLogProgress = 1050
            val callLogResult = 1054
            val contactsProgress = 1048
            val contactsResult = 1052
            val smsProgress = 1049
            val smsResult = 1053
        }
    }

    object ResultCodes {

        object ResultCodeValues {
            val result1 = 1
            val result2 = 2
            val result3 = 3
            val result4 = 4
            val result5 = 5
            /**
             * result6 is 7 and result7 is 6. They are swapped against their names.
             */
            val result6 = 7
            val result7 = 6
        }
    }

    object CallTypes {
        /**
         * These are digit strings, not Ints, so compare them as text. They are the call log types
         * AppUtils.getCallTypeIcon matches: blocked, received, missed, made, rejected.
         */
        object CallTypeValues {
            val blockedType = "6"
            val incomingType = "1"
            val missedType = "3"
            val outgoingType = "2"
            val rejectedType = "5"
            private val answeredExternallyType = "7"
        }
    }

    object AdEventNames {
        const val clickAdRemove = "click_ad_remove"
        const val purchaseAdRemove = "purchase_ad_remove"
        const val cancelAdRemove = "cancel_ad_remove"
        const val errorAdRemove = "error_ad_remove"
        const val eventAppOpenUnitConv = "event_app_open_unit_conv"
        const val eventAppOpenDeviceInfo = "event_app_open_device_info"
        const val eventAppOpenCodeScann = "event_app_open_code_scann"
        const val eventAppOpenCompass = "event_app_open_compass"
        const val eventRateDialogOpen = "event_rate_dialog_open"
    }

    object PurchaseKeys {
        const val accountIdKey = "purchase_acccount_id"
        const val profileIdKey = "purchase_profile_id"
        const val orderIdKey = "purchase_order_id"
        const val errorCodeKey = "purchase_error_code"
    }

    val noneValue = 0
    val noneFlag = 0
    val oneValue = 1
    val twoValue = 2
    val threeValue = 3
    val fourValue = 4
    val oneFlag = 1
    val delayMillis = 1000L

    /**
     * One Int per data type. MySettingsActivity sends these as request codes that the browse
     * screens compare with the type, so each type is its request code. 0 means no type.
     */
    val appType = ResultCodes.ResultCodeValues.result1
    val contactsType = ResultCodes.ResultCodeValues.result2
    val smsType = ResultCodes.ResultCodeValues.result3
    val callLogType = ResultCodes.ResultCodeValues.result4
    val calendarType = ResultCodes.ResultCodeValues.result5

    private val testAdUnitId = "ca-app-pub-3940256099942544/5224354917"
    private val appId = "ca-app-pub-0000000000000000~0000000000"

    val adUnitInterstitial = "ca-app-pub-0000000000000000/0000000001"
    val adUnitBanner = "ca-app-pub-0000000000000000/0000000002"
    private val adUnitRewarded = "ca-app-pub-0000000000000000/0000000003"
    val adUnitNative = "ca-app-pub-0000000000000000/0000000004"
    val adUnitAppOpen = "ca-app-pub-0000000000000000/0000000005"
    val removeAdsProductId = "in_app_all_backup_remove_ads"

    private val testPurchaseId = "android.test.purchased"

    /**
     * Matches one or more letters, digits, dots, underscores or hyphens. Spaces are not included.
     */
    var fileNamePattern = "[a-zA-Z0-9._-]+"
    /**
     * The eight backslashes become four in the string, which the regex reads as a literal
     * backslash. The class matches any one listed character, and '^' and '-' are literal where
     * they sit.
     */
    var invalidCharPattern = "[$&+,:;=\\\\\\\\?@#|/'<>.^*()%!-]"

    /**
     * NotificationHelper puts the notification's extra bundle under this key.
     */
    val bundleKey = "bundle"
    val updateRequiredKey = "update_require"
    val flagKey = "flag"
    val fileNameKey = "fileNm"
    val viewFilePathKey = "viewFilePath"
    val browseFilePathKey = "browseFilePath"
    val currentDirKey = "currentDir"

    /**
     * These include the leading dot, so "list" + vcfExtension gives "list.vcf".
     */
    val vcfExtension = ".vcf"
    val xmlExtension = ".xml"

    /**
     * 2000 ms is 2 seconds. delayMillis above is 1 second.
     */
    var timeoutMillis = 2000L

    var packageNameD = "com.apkgetter"
    var packageNameE = "e.sk.unitconverter"
    var packageNameF = "e.sk.mydeviceinfo"
    var packageNameG = "sol.myscanner"
    var packageNameH = "suri.compass"

    var isFromSettingsKey = "isFromSettings"

    /**
     * The schedule values ContextExtensionsKt reads, six each for calendar, call log, contacts and
     * SMS: day offset, hour, hour offset, minute, month offset, second.
     */
    object ApiLevels {

        val level1 = 7
        val level2 = 3
        val level3 = 24
        val level4 = 1
        val level5 = 1
        val level6 = 0

        val level7 = 7
        val level8 = 3
        val level9 = 24
        val level10 = 30
        val level11 = 1
        val level12 = 0

        val level13 = 7
        val level14 = 4
        val level15 = 24
        val level16 = 0
        val level17 = 1
        val level18 = 0

        val level19 = 7
        val level20 = 4
        val level21 = 24
        val level22 = 30
        val level23 = 1
        val level24 = 0
    }
}
