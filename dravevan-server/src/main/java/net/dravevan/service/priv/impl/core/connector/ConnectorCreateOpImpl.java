/*
 * Creates a connector group from a request DTO. It first rejects the reserved name when a tag is
 * given, then checks the database for a taken group name, an unknown tag or a tag already used by
 * a group. Only after these checks does it save the group, link it to its tag and save each
 * connector with its ports. Ports are reused by number when a row exists and saved otherwise. The
 * four repositories are shared by every step, and validation must run first because creation
 * assumes the tag exists.
 */
package net.dravevan.service.priv.impl.core.connector;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.TagRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Port;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;

@Builder
@Slf4j
public class ConnectorCreateOpImpl implements ConnectorCreateOp {

  private ConnectorConfigGroupRepository connectorConfigGroupRepo;
  private ConnectorConfigRepository connectorConfigRepo;
  private TagRepository tagRepo;
  private PortRepository portRepo;

  @Override
  public ConnectorConfigGroup apply(ConnectorGroupCreateDto dto) {
    log.info("Creating new '{}'", dto);
    // The reserved-name check needs no database access, so it runs before the repository queries.
    validateDto(dto);
    validateExecutability(dto);
    return creteConnectorGroup(dto);
  }

  private ConnectorConfigGroup creteConnectorGroup(ConnectorGroupCreateDto dto) {
    // The tag is expected to exist here because validateExecutability has already checked its
    // name.
    val tag = tagRepo.findByName(dto.getTagName());
    ConnectorConfigGroup ccg = new ConnectorConfigGroup();
    ccg.setName(dto.getName());
    ccg.setDescription(dto.getDescription());
    ccg.setTag(tag);
    // The instance returned by save is kept, so the tag and the connectors reference the persisted
    // group.
    ccg = connectorConfigGroupRepo.save(ccg);

    // This sets the back reference from the tag to the new group; the tag itself is not passed to
    // a repository save here.
    tag.setConnectorConfigGroup(ccg);

    for (ConnectorCreateDto connectorCreateDto : dto.getConnectorCreateDtoCollection()) {
      createConnector(connectorCreateDto, ccg);
    }

    return ccg;
  }

  private ConnectorConfig createConnector(ConnectorCreateDto dto, ConnectorConfigGroup connectorGroup) {
    ConnectorConfig cc = new ConnectorConfig();
    cc.setType(dto.getType());
    cc.setEnabled(dto.getEnabled());
    cc.setConnectorConfigGroup(connectorGroup);
    // Ports are resolved once per listed number, so [80, 443] gives two Ports; the Set keeps Ports
    // distinct by their equality.
    Set<Port> ports = dto.getPortCollection().stream().map(this::getOrCreatePort)
      .collect(Collectors.toSet());
    cc = connectorConfigRepo.save(cc);
    // Ports are attached after the connector is saved, on the instance that save returned.
    cc.addPorts(ports);

    connectorGroup.addConnector(cc);

    return cc;
  }

  private Port getOrCreatePort(Integer portNumber) {
    // Reuses the Port row for this number if one exists, and saves a new Port only when none is
    // found.
    return portRepo.findByPort(portNumber)
      .orElseGet(() -> {
        Port newPort = portRepo.save(new Port(portNumber));
        log.info("New port created '{}'", newPort);
        return newPort;
      });
  }

  /**
   * Check if we are not trying to link Tag connected to 'dravevan' (default/global) connector config
   */
  private void validateDto(ConnectorGroupCreateDto dto) throws ConnectorGroupCreateException {
    // The name match ignores case, so "DRAVEVAN" is reserved as well.
    if ("dravevan".equalsIgnoreCase(dto.getName()) && Objects.nonNull(dto.getTagName())){
      String errMsg = String.format("Connector group with name '%s' is reserved for default/global config, therefore must not have Tag configured '%s'",
        dto.getName(),
        dto.getTagName());
      log.info(errMsg);
      throw ConnectorGroupCreateException.builder()
        .message(errMsg)
        .build();
    }
  }

  /**
   * Check that the group name is free, the Tag exists and the Tag is not already connected to Connector config.
   */
  private void validateExecutability(ConnectorGroupCreateDto dto) throws ConnectorGroupCreateException {
    // The checks run in this order and the first failure throws, so a request with both a taken
    // name and an unknown tag reports only the taken name.
    if (connectorConfigGroupRepo.existsByName(dto.getName())) {
      String errMsg = String.format("Connector group with name '%s' exists", dto.getName());
      log.info(errMsg);
      throw ConnectorGroupCreateException.builder()
        .message(errMsg)
        .build();
    }
    if (!tagRepo.existsByName(dto.getTagName())) {
      String errMsg = String.format("Tag with name '%s' does not exists", dto.getTagName());
      log.info(errMsg);
      throw ConnectorGroupCreateException.builder()
        .message(errMsg)
        .build();
    }
    // Enforces at most one group per tag, matching groups by their tag's name.
    if (connectorConfigGroupRepo.existsByTag_Name(dto.getTagName())) {
      String errMsg = String.format("Connector group with tag '%s' exists", dto.getTagName());
      log.info(errMsg);
      throw ConnectorGroupCreateException.builder()
        .message(errMsg)
        .build();
    }
  }

}
