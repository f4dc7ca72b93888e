/*
 * Parses the ad server's answer and closes it, yielding null when the body is unreadable or not
 * JSON.
 */
package dortanex.tech.dsp.domain.usecases;

import okhttp3.Response;

import dortanex.tech.dsp.data.repositories.AdRepository;
import dortanex.tech.dsp.presentation.ads.AdResponse;

public class ParseAdResponseUseCase {

    public AdResponse execute(Response response, AdRepository repository) {
        return repository.parse(response);
    }
}
