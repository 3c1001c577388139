/*
 * Retrofit endpoints relative to the client's base URL: the server list, and one server's details
 * by id.
 */
package vpn.master.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import vpn.master.model.ServerConfig;

public interface ApiService {
	@GET("servers")
	Call<ServerConfig> getServers();

	@GET("servers/{id}")
	Call<ServerConfig> getServerDetails(@Path("id") String id);
}
