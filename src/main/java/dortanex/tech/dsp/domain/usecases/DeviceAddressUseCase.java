/*
 * Returns the device's first non-loopback IPv4 address, or null when there is none.
 */
package dortanex.tech.dsp.domain.usecases;

import dortanex.tech.dsp.data.repositories.DeviceAddressRepository;

public class DeviceAddressUseCase {

    public String execute(DeviceAddressRepository repository) {
        return repository.getDeviceAddress();
    }
}
