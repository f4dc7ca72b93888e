/*
 * Turns an AdRequest into its JSON body, getting an empty object when the request cannot be
 * converted.
 */
package dortanex.tech.dsp.domain.usecases;

import org.json.JSONObject;

import dortanex.tech.dsp.data.repositories.AdRepository;
import dortanex.tech.dsp.presentation.ads.AdRequest;

public class BuildAdRequestUseCase {

    public JSONObject execute(AdRequest request, AdRepository repository) {
        return repository.toJson(request);
    }
}
