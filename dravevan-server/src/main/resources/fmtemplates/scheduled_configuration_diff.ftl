<html>
<body style="font-family: Arial, sans-serif; font-size: 13px;">
<p>Dravevan detected a configuration change on your device.</p>
<#if showFqdnInText>
<p>System: ${(fqdn!"Unknown")?html}</p>
</#if>
<p>Device: ${revBackup.device.address?html}<#if (revBackup.device.description)?has_content> - ${revBackup.device.description?html}</#if></p>
<p>Previous backup: ${origBackupDate}<br/>Current backup: ${revBackupDate}</p>
${diffTable!""}
</body>
</html>
