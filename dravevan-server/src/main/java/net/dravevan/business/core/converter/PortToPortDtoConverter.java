/*
 * Spring Converter from a schema Port to a PortDto, copying the id and the port value (as
 * portNumber) through the DTO builder.
 */
package net.dravevan.business.core.converter;

import net.dravevan.schema.Port;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.data.PortDto;

public class PortToPortDtoConverter implements Converter<Port, PortDto> {

    @Override
    public PortDto convert(Port source) {
        return PortDto.builder()
                .id(source.getId())
                .portNumber(source.getPort())
                .build();
    }
}
