// Part of the stand-in for the app's REST server (stubs/server): starts the server and registers the modules.
// Usage: java voucherstub.ApiServer [port] [seedPath]   (defaults: 8080, stubs/server/seed.json)
package voucherstub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    public final Db db;
    private final HttpServer http;
    private final ExecutorService pool;

    private ApiServer(Db db, HttpServer http, ExecutorService pool) {
        this.db = db;
        this.http = http;
        this.pool = pool;
    }

    public static ApiServer start(int port, Path seed) throws java.io.IOException {
        Db db = new Db(seed);
        Router r = new Router(db);
        AuthApi.register(r, db);
        RedeemApi.register(r, db);
        VoucherApi.register(r, db);
        LotteryApi.register(r, db);
        DashboardApi.register(r, db);
        PrintApi.register(r, db);
        StoreApi.register(r, db);
        PrepaidApi.register(r, db);
        PromoterApi.register(r, db);
        ErpApi.register(r, db);
        UpdateApi.register(r, db);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", r::dispatch);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        return new ApiServer(db, http, pool);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/voucher/api/v1";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        ApiServer s = start(port, seed);
        System.out.println(s.baseUrl());
    }
}
