package app.gateway;

import app.report.DeviceReportRequest;
import app.report.DeviceReportResponse;
import app.rpc.ApiMethod;

/**
 * Gateway interface used to report device data.
 */
public interface DeviceReportApi {
    /**
     * Reports device data.
     *
     * @param request request payload
     * @return response payload
     */
    @ApiMethod("alipay.security.device.data.report")
    DeviceReportResponse report(DeviceReportRequest request);
}
