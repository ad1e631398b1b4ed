/*
 * Part of the API server stand-in (see ApiServer): institutes. A member asks to become an
 * institute with its licence data, date and picture; the request waits, as the stand-in has no
 * staff to accept it (only a test's own call, Store.acceptInstitute, does). institute_information
 * gives a member their request and an institute its information.
 */
package apiserver;

class InstituteHandlers {

    /** The fields the form requires, as upgrade_institute sends them. */
    private static final String[] REQUIRED = {"institute_name", "institute_date", "institute_license_id",
            "institute_license_from", "institute_head", "institute_phone", "institute_manager",
            "institute_manager_phone", "institute_address", "institute_text"};

    static void register(ApiServer server) {
        // With no request every field is empty, which the request screen takes for nothing to show.
        server.on("institute_information", true, (store, request, member) -> {
            Store.Institute institute = store.institutes.getOrDefault(member.id, new Store.Institute());
            return ApiServer.ok()
                    .put("institute_name", institute.name)
                    .put("institute_date", institute.date)
                    .put("institute_license_id", institute.licenseId)
                    .put("institute_license_from", institute.licenseFrom)
                    .put("institute_head", institute.head)
                    .put("institute_phone", institute.phone)
                    .put("institute_manager", institute.manager)
                    .put("institute_manager_phone", institute.managerPhone)
                    .put("institute_state", institute.state)
                    .put("institute_city", institute.city)
                    .put("institute_address", institute.address)
                    .put("institute_text", institute.text)
                    .put("institute_status", store.instituteStatus(member))
                    .put("img_name", institute.imgName)
                    .put("img_ext", institute.imgExt);
        });

        // A new request or a change of the waiting one; without a picture the earlier one stays.
        // The picture comes as a base64 JPEG, kept under a new name (served at /assets/files/).
        server.on("upgrade_institute", true, (store, request, member) -> {
            for (String field : REQUIRED) {
                if (request.optString(field).trim().isEmpty())
                    throw new ApiServer.ApiError("0901", "لطفا همه اطلاعات موسسه را وارد کنید");
            }
            if (!request.optString("institute_date").matches("\\d{8}"))
                throw new ApiServer.ApiError("0902", "تاریخ تاسیس نامعتبر است");
            String state = request.optString("institute_state"), city = request.optString("institute_city");
            store.checkPlace(state, city);
            byte[] image = request.has("image") ? Store.jpeg(request.optString("image")) : null;
            Store.Institute institute = store.institutes.computeIfAbsent(member.id, id -> new Store.Institute());
            institute.name = request.optString("institute_name");
            institute.date = request.optString("institute_date");
            institute.licenseId = request.optString("institute_license_id");
            institute.licenseFrom = request.optString("institute_license_from");
            institute.head = request.optString("institute_head");
            institute.phone = request.optString("institute_phone");
            institute.manager = request.optString("institute_manager");
            institute.managerPhone = request.optString("institute_manager_phone");
            institute.state = state;
            institute.city = city;
            institute.address = request.optString("institute_address");
            institute.text = request.optString("institute_text");
            if (image != null) {
                institute.imgName = store.addFile(image, "jpg");
                institute.imgExt = "jpg";
            }
            return ApiServer.ok();
        });
    }
}
