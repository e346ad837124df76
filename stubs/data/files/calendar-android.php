<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>School calendar</title></head>
<body style="font-family:sans-serif">
<h2>School calendar</h2>
<ul id="list"><li>Loading...</li></ul>
<script>
var q = new URLSearchParams(location.search);
fetch('get-calendar-notifications.php', {method: 'POST', body: JSON.stringify({school_id: q.get('school_id'), reg_id: q.get('reg_id'), password: q.get('password')})})
  .then(function (r) { return r.json(); })
  .then(function (d) {
    var names = {'1': 'Holiday', '2': 'Absent', '3': 'Event', '4': 'Exam'};
    var ul = document.getElementById('list');
    ul.innerHTML = '';
    (d.calendarEvents || []).forEach(function (e) {
      var li = document.createElement('li');
      li.textContent = e.start + ' ' + names[e.type] + ' - ' + (e.title || e.subject);
      ul.appendChild(li);
    });
    if (d.status != 'success') ul.innerHTML = '<li>' + d.message + '</li>';
  });
</script>
</body></html>
