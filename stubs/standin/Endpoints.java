/*
 * Part of the server stand-in (see StandIn): the endpoints that the app calls, registered by part.
 */
package standin;

final class Endpoints {

    private Endpoints() {
    }

    static void register(StandIn s) {
        // backup domains (network/backup/BackupApi.fetchAliBackupDomain): the domain the stand-in keeps
        s.on("backup-bucket.example/domains.json", req -> StandIn.Reply.json(StandIn.readData("domains.json")));
        CoreNetEndpoints.register(s);
        StartEndpoints.register(s);
        PushEndpoints.register(s);
        FeedbackEndpoints.register(s);
        AccountEndpoints.register(s);
        AdEndpoints.register(s);
        VipEndpoints.register(s);
        GamesEndpoints.register(s);
        GamesEngineEndpoints.register(s);
        AccelerateEndpoints.register(s);
        CoreRestEndpoints.register(s);
        BiEndpoints.register(s);
    }
}
