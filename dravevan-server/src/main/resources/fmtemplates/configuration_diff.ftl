<html>
<body style="font-family: Arial, sans-serif; font-size: 13px;">
<#if showFqdnInText>
<p>System: ${(fqdn!"Unknown")?html}</p>
</#if>
<p>Configuration diff for '${revBackup.device.address?html}'<#if (revBackup.device.description)?has_content> ('${revBackup.device.description?html}')</#if><#if origBackup.device.address != revBackup.device.address> &amp; '${origBackup.device.address?html}'<#if (origBackup.device.description)?has_content> ('${origBackup.device.description?html}')</#if></#if>.</p>
<p>Original: ${origBackup.device.address?html}, ${origBackupDate}<br/>Revised: ${revBackup.device.address?html}, ${revBackupDate}</p>
${diffTable!""}
</body>
</html>
